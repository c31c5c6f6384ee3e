/*
 * Checks the jars deployed under the web app's WEB-INF/lib against the expected hashes that a
 * spreadsheet template on the classpath lists for the running framework version. checkZgInfo
 * copies the template to a checktemp folder under the classpath root and has CheckExcelParser read
 * it, with an anonymous handler collecting the rows. It then finds the row whose first cell equals
 * the version read from the class named in systemType. For each jar name in that row it hashes the
 * deployed file through jarList, getAllJarName and getSha256, and adds a passed, differing or
 * missing entry to the shared basicinfo list.
 */
package com.quaralia.check.excel;

import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckSystemUtil;
import com.quaralia.check.util.CheckVersionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Results are appended to the instance field basicinfo and never cleared, so a second checkZgInfo
 * call on the same instance returns the first run's entries followed by the second's.
 */
public class CheckExcelService
{
    /*
     * 检测结果列表
     */
    List<BasicInfoModel> basicinfo = new ArrayList<>();

    // 用于获取框架版本号的类
    String systemType = "com.quaralia.database.jdbc.impl.DBImpl";

    /**
     * The template is read through the default class loader and copied to disk, because
     * CheckExcelParser is given a file path rather than a stream.
     */
    String resourcePath = "support/check/resources/zgfile/zgtemplate.xlsx";

    /**
     * 获取当前环境所有jar包信息
     */
    public List<BasicInfoModel> checkZgInfo(HttpServletRequest request) {
        // Each element is one row's cell values in the order the handler receives them: cell 0 is
        // a framework version, cell 1 a comma-separated list of jar names and cell 3 the matching
        // comma-separated expected hashes.
        List<Object[]> list = new ArrayList<>();
        CheckExcelRowParserHandler handler = new CheckExcelRowParserHandler()
        {
            private static final long serialVersionUID = -8566584373042258518L;

            @Override
            public boolean parserExcelRowData(String filename, String sheetName, int sheet, int curRow,
                    int totalRows, Object[] data) {
                // Rows delivered as null are dropped, so every entry in list is a real row array.
                if (data != null) {
                    list.add(data);
                }
                return false;
            }
        };

        // 获取整改模版路径的方法
        InputStream inputStream = CheckClassUtil.getDefaultClassLoader().getResourceAsStream(resourcePath);
        OutputStream outputStream = null;

        // 在项目的checktemp路径生成整改模版
        String tempPath = CheckClassUtil.getDefaultClassLoader().getResource("") + "/checktemp/zgtemplate.xlsx";
        // The classpath root is a file: URL, e.g. "file:/D:/app/classes//checktemp/zgtemplate.xlsx"
        // gives "D:\app\classes\checktemp\zgtemplate.xlsx" and "file:/app/classes/..." gives
        // "/app/classes/...".
        File file = new File(URI.create(tempPath));

        try {
            // Creates the checktemp folder on first use so the FileOutputStream below can open a
            // file inside it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Opening without append truncates any file left by an earlier run, so the copy always
            // starts from an empty file.
            outputStream = new FileOutputStream(file);

            int byteCount = 0;
            byte[] bytes = new byte[1024];

            // 从流中将下载文件信息读取到流中
            while ((byteCount = inputStream.read(bytes)) != -1) {
                // Writes only byteCount bytes, so the last partial chunk does not carry stale
                // bytes from the previous 1 KB read.
                outputStream.write(bytes, 0, byteCount);
            }
        }
        catch (Exception e) {
            // A failure while copying is printed and swallowed, and parsing below still runs on
            // whatever the file holds.
            e.printStackTrace();
        }
        finally {
            // Both streams are closed before parsing, so the parser reads the fully written file.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 读取服务端整改模版文件进行数据库要求检测
        CheckExcelParser parser = new CheckExcelParser(file.getPath(),
                handler);
        parser.parseExcel();
        // 清除文件
        if (file.getParentFile().exists()) {
            file.getParentFile().delete();
        }

        // 当前版本的版本号demo epoint-frame-9.3.3-sp3
        String version = CheckVersionUtil.getVersion(CheckClassUtil.loadClass(systemType));
        // Without a version no row can be matched, so the else branch returns a single failed
        // entry in place of per-jar results.
        if (version != null) {
            // If no row matches the version, matchIndex stays -1 and no row is checked. If
            // several rows match, the last one wins.
            int matchIndex = -1;
            for (int x = 0; x < list.size(); x++) {
                // Exact string comparison: version "1.0" matches a cell "1.0" but not "1.0 " or
                // "1.0.1".
                if (version.equals(list.get(x)[0])) {
                    matchIndex = x;
                }
            }

            // The matched row must have cells 1 and 3, and cell 3 must hold at least as many
            // hashes as cell 1 holds names, because they are paired by position.
            if (matchIndex != -1 && list.get(matchIndex).length > 0) {
                // Split on commas with no trimming: cell 1 "a,b" checks a.jar and then b.jar
                // against hashes 0 and 1 of cell 3, while "a, b" looks for " b.jar".
                for (int x = 0; x < list.get(matchIndex)[1].toString().split(",").length; x++) {
                    // The "MD5" entry holds a SHA-256 hex digest, or null when the jar file is
                    // absent or could not be read.
                    String libjarmd5 = jarList(list.get(matchIndex)[1].toString().split(",")[x]).get("MD5");
                    if (libjarmd5 != null) {
                        // DigestUtils produces lowercase hex and equals is case-sensitive, so the
                        // expected hashes in the template must be lowercase to pass.
                        if (libjarmd5.equals(list.get(matchIndex)[3].toString().split(",")[x])) {
                            basicinfoset(list.get(matchIndex)[1].toString().split(",")[x]);
                        }
                        else {
                            basicinfoerr(list.get(matchIndex)[1].toString().split(",")[x]);
                        }
                    }
                    else {
                        basicinfonull(list.get(matchIndex)[1].toString().split(",")[x]);
                    }
                }
            }
        }
        else {
            // 没有检测到版本号时，id默认为"版本检测"
            BasicInfoModel temp = new BasicInfoModel();
            temp.setIsPass(false);
            temp.setCheckName("版本检测");
            temp.setCheckResult("检测不到当前框架版本!");
            basicinfo.add(temp);
        }
        // Returns the field itself, so the caller holds the same list that later calls on this
        // instance keep appending to.
        return basicinfo;
    }

    /**
     * @Description. 正确的展示信息
     */
    private void basicinfoset(String jarName) {
        // A passing entry sets no result text, unlike the two failure helpers below.
        BasicInfoModel temp = new BasicInfoModel();
        temp.setIsPass(true);
        temp.setCheckName(jarName);
        basicinfo.add(temp);
    }

    /**
     * @Description. 存在差异的信息
     */
    private void basicinfoerr(String jarName) {
        BasicInfoModel temp = new BasicInfoModel();
        temp.setIsPass(false);
        temp.setCheckName(jarName);
        temp.setCheckResult("当前版本和标准版本不同");
        basicinfo.add(temp);
    }

    /**
     * @Description. 缺失的信息
     */
    private void basicinfonull(String jarName) {
        // Reached whenever no digest could be computed, which covers both a missing file and one
        // that failed to read.
        BasicInfoModel temp = new BasicInfoModel();
        temp.setIsPass(false);
        temp.setCheckName(jarName);
        temp.setCheckResult("jar缺失");
        basicinfo.add(temp);
    }

    /**
     * @Description. 当前环境中的jar包信息获取
     */
    public Map<String, String> jarList(String jarName) {
        // The separator is chosen from the OS name: any name containing "windows" in any letter
        // case gets backslashes.
        String useros = (String) CheckSystemUtil.sysInfo().get("os.name");
        // 按操作系统拼接WEB-INF/lib下的jar包路径
        if (useros.toLowerCase().contains("windows")) {
            // For the name "core" this gives the deploy path followed directly by
            // "WEB-INF\lib\core.jar"; no separator is inserted between the deploy path and
            // "WEB-INF".
            return getAllJarName(new File(CheckClassPathUtil.getDeployWarPath() + "WEB-INF\\lib\\" + jarName + ".jar"));
        }
        else {
            return getAllJarName(new File(CheckClassPathUtil.getDeployWarPath() + "WEB-INF/lib/" + jarName + ".jar"));
        }
    }

    /**
     * @Description. 获取jar包信息
     * @param libfile jar包文件
     */
    private Map<String, String> getAllJarName(File libfile) {
        // Keys are filled in the order jarname, MD5, jarsvndate; an exception stops the filling at
        // that point and returns the partial map, so callers must treat any key as possibly
        // absent.
        Map<String, String> jar = new HashMap<>();
        try {
            jar.put("jarname", libfile.getName());
            // 获取jar包的SHA-256值
            jar.put("MD5", getSha256(libfile.getPath()));
            // 获取jar包的修订版本号
            jar.put("jarsvndate", getVersionByJar(libfile.getPath()).get("svnDate"));
        }
        catch (Exception e) {
        }

        return jar;
    }

    /**
     * @Description. 根据jar包路径获取修订版本号
     */
    private Map<String, String> getVersionByJar(String jarpath) {
        // svnDate stays an empty string when the jar has no manifest, and getValue yields null
        // when the manifest lacks the attribute.
        String svnDate = "";
        Map<String, String> map = new HashMap<>();
        JarFile jarFile = null;

        try {
            // If the jar cannot be opened, the IOException is ignored and an empty map is
            // returned, so get("svnDate") on it gives null.
            jarFile = new JarFile(jarpath);
            Manifest manifest = jarFile.getManifest();
            if (manifest != null) {
                Attributes att = manifest.getMainAttributes();
                svnDate = att.getValue("SVN-CommittedRevision");// 修订版本号
            }
            map.put("svnDate", svnDate);

        }
        catch (IOException e) {

        }
        finally {
            // jarFile is non-null only after a successful open, so only an opened jar is closed.
            if (jarFile != null) {
                try {
                    jarFile.close();
                }
                catch (IOException e) {
                }
            }
        }
        return map;
    }

    /**
     * Returns the 64-character lowercase hex SHA-256 of the file's bytes, or null when the path
     * does not exist or reading fails.
     */
    public static String getSha256(String path) {
        try {
            File fi = new File(path);
            // A missing file returns null without printing anything, which checkZgInfo reports as
            // a missing jar.
            if (!fi.exists()) {
                return null;
            }
            // try-with-resources closes the stream even when hashing throws.
            try (FileInputStream fins = new FileInputStream(fi)) {
                return DigestUtils.sha256Hex(fins);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prints the digest of one fixed local path, or null when that file is not present.
     */
    public static void main(String[] args) {
        System.out.println(getSha256("D:\\java\\eclipseMars4.5\\workspace\\demo-framework-F9\\Tags\\技术框架\\epoint-frame-9.3.3\\epoint-frame-9.3.3-sp3\\epoint-common\\target\\epoint-common-9.3.3-sp3.jar"));
    }
}
