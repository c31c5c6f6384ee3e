/*
 * Reads, writes, lists, copies and deletes files, building every path through createFile, which
 * percent-decodes it first. Two roots anchor relative names: getClassPathRoot, taken from where
 * this class is loaded, and the project folder held in RuleScanningService.PROJECT_PATH, which
 * getWebResourcePath prefers when set. Readers report I/O errors by printing the stack trace and
 * returning an empty list or null, while writers, copying and createFile(path, dir) throw
 * UncheckedIOException. getContentFromInputStream always closes the stream it is given, and the
 * whole-file readers rely on that.
 */
package com.quaralia.check.util;

import com.quaralia.check.service.RuleScanningService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统文件操作的公共工具类，文本默认按UTF-8读写
 */
public class CheckSysFileUtil {

    private static final Logger logger = LoggerFactory.getLogger(CheckSysFileUtil.class);

    private static final String UTF8 = "UTF-8";

    /**
     * 创建文件对象，路径中的%xx编码（如URL得到的路径）会被解码
     *
     * @param path
     *            路径
     * @return File
     */
    public static File createFile(String path) {
        // Decoding is tried only when a "%" is present, so a plain path is never altered.
        if (path.indexOf('%') != -1) {
            try {
                // "+" is escaped first because URLDecoder turns "+" into a space; "/a%20b+c"
                // becomes "/a b+c". A bad escape such as "%zz" throws and leaves path as given.
                path = URLDecoder.decode(path.replace("+", "%2B"), UTF8);
            }
            catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // 不是合法的编码时按原路径处理
            }
        }
        return new File(path);
    }

    /**
     * 创建文件或目录（含上级目录）
     *
     * @param path
     *            路径
     * @param dir
     *            true创建目录，false创建文件
     * @return File
     */
    public static File createFile(String path, boolean dir) {
        File file = createFile(path);
        if (dir) {
            // The boolean results of mkdirs and createNewFile are ignored, so an existing file or
            // directory is returned as is.
            file.mkdirs();
        }
        else {
            try {
                // A bare name like "a.txt" has no parent, so only the file itself is created.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return file;
    }

    /**
     * 文件或目录是否存在，不存在且create为true时创建目录（路径含"."时只创建其上级目录）
     *
     * @param path
     *            路径
     * @param create
     *            不存在时是否创建
     * @return 调用前是否存在
     */
    public static boolean isExist(String path, boolean create) {
        File file = createFile(path);
        boolean exist = file.exists();
        if (!exist && create) {
            // The whole path is made as directories; when it holds a "." the last one is removed
            // again, so for "logs/app.log" only "logs" remains. The check scans the whole path, so
            // a dot in a parent folder also triggers it.
            file.mkdirs();
            if (path.indexOf('.') != -1) {
                file.delete();
            }
        }
        return exist;
    }

    /**
     * 目录是否存在，不存在且create为true时创建
     *
     * @param dir
     *            目录
     * @param create
     *            不存在时是否创建
     * @return 调用前是否存在
     */
    public static boolean isExistFileDir(String dir, boolean create) {
        File file = createFile(dir);
        // A regular file at this path counts as absent, and mkdirs then creates nothing.
        boolean exist = file.isDirectory();
        if (!exist && create) {
            file.mkdirs();
        }
        return exist;
    }

    /**
     * 递归获取目录下指定后缀的文件，每层先列文件再进入子目录，目录不存在时返回空列表
     *
     * @param dir
     *            目录
     * @param suffix
     *            后缀，多个以","分隔，可带"."，如"xml"、".json"、"html,css,js"
     * @param fileList
     *            结果列表，为null时新建
     * @return List
     */
    public static List<File> getFileListByDirectory(String dir, String suffix, List<File> fileList) {
        if (fileList == null) {
            fileList = new ArrayList<File>();
        }
        File[] files = createFile(dir).listFiles();
        if (files == null) {
            return fileList;
        }
        // Sorting by path keeps the result order stable across file systems.
        Arrays.sort(files);
        String[] suffixes = suffix.split(",");
        for (File file : files) {
            if (file.isFile()) {
                for (String end : suffixes) {
                    end = end.trim();
                    // Suffixes are trimmed and given a leading dot, so "html, js" matches "a.html"
                    // and "b.js" but not "xjs".
                    if (!end.startsWith(".")) {
                        end = "." + end;
                    }
                    if (file.getName().endsWith(end)) {
                        fileList.add(file);
                        // The break stops a file matching two suffixes from being added twice.
                        break;
                    }
                }
            }
        }
        // Files of a level are all added before any subfolder is entered, so results group by
        // directory.
        for (File file : files) {
            if (file.isDirectory()) {
                // The same list is passed down, so recursion appends to it instead of merging
                // results.
                getFileListByDirectory(file.getPath(), suffix, fileList);
            }
        }
        return fileList;
    }

    /**
     * 按行读取文件（UTF-8），文件不存在时返回空列表
     *
     * @param path
     *            路径
     * @return List
     */
    public static List<String> getContentFromSystemByLine(String path) {
        return getContentFromSystemByLine(path, UTF8);
    }

    /**
     * 按指定编码按行读取文件，文件不存在时返回空列表
     *
     * @param path
     *            路径
     * @param charset
     *            编码
     * @return List
     */
    public static List<String> getContentFromSystemByLine(String path, String charset) {
        List<String> lines = new ArrayList<String>();
        // isExist is called with false, so nothing is created when the path is missing.
        if (isExist(path, false)) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(createFile(path)), charset))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            catch (IOException e) {
                // Lines read before an error stay in the list and are still returned.
                e.printStackTrace();
            }
        }
        return lines;
    }

    /**
     * 将文本按行拆分
     *
     * @param text
     *            文本
     * @return List
     */
    public static List<String> getContentByLine(String text) {
        List<String> lines = new ArrayList<String>();
        // readLine strips "\n", "\r" and "\r\n", so "a\n\nb\n" gives ["a", "", "b"] with no
        // trailing empty line. text must not be null.
        try (BufferedReader reader = new BufferedReader(new StringReader(text))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        catch (IOException e) {
            // 读取字符串不会出现
        }
        return lines;
    }

    /**
     * 读取文件全部内容（UTF-8），文件不存在时返回null
     *
     * @param path
     *            路径
     * @return String
     */
    public static String getContentFromSystemByReader(String path) {
        return getContentFromSystemByReader(path, UTF8);
    }

    /**
     * 按指定编码读取文件全部内容，文件不存在时返回null
     *
     * @param path
     *            路径
     * @param charset
     *            编码
     * @return String
     */
    public static String getContentFromSystemByReader(String path, String charset) {
        String value = null;
        File file = createFile(path);
        // isFile rules out directories as well as missing paths, so both give null.
        if (file.isFile()) {
            try {
                // An unknown charset name raises UnsupportedEncodingException, which is caught
                // here and leaves the result null.
                value = new String(getContentFromInputStream(new FileInputStream(file)), charset);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 读取自检工具自身类路径下的资源，不存在时返回null
     *
     * @param res
     *            资源路径，如support/check/resources/json/module.json
     * @return String
     */
    public static String getContentFromProject(String res) {
        return new CheckResourceUtil().getContentFromProject(res);
    }

    /**
     * 获取应用资源的绝对路径：扫描工程时（RuleScanningService.PROJECT_PATH有值）在工程的src/main/resources/下，
     * 否则在类路径根目录（WEB-INF/classes/）下；不存在时返回""
     *
     * @param rel
     *            相对路径，如checkrules/
     * @return String
     */
    public static String getWebResourcePath(String rel) {
        String prePath = RuleScanningService.PROJECT_PATH.get();
        String root;
        // The project path is joined directly, so it must end with "/": "/work/proj/" and
        // "checkrules/" give "/work/proj/src/main/resources/checkrules/".
        if (CheckStringUtil.isNotEmpty(prePath)) {
            root = prePath + "src/main/resources/";
        }
        else {
            root = getClassPathRoot();
        }
        String path = root + rel;
        if (createFile(path).exists()) {
            return path;
        }
        // The empty string rather than null lets callers use an emptiness test.
        return "";
    }

    /**
     * 读取输入流的全部字节并关闭流，流为null时返回null
     *
     * @param is
     *            输入流
     * @return byte[]
     */
    public static byte[] getContentFromInputStream(InputStream is) {
        byte[] content = null;
        if (is != null) {
            // Naming is in the resources closes the caller's stream even if reading fails, and on
            // failure the result stays null.
            try (InputStream in = is; ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024 * 4];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                content = baos.toByteArray();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 将文本（UTF-8）写入目录下的文件，目录不存在时创建，已有文件被覆盖
     *
     * @param dir
     *            目录
     * @param fileName
     *            文件名
     * @param content
     *            内容
     */
    public static void writeContentToFile(String dir, String fileName, String content) {
        File folder = createFile(dir);
        folder.mkdirs();
        // FileOutputStream truncates an existing file, so old content never survives past the new
        // length.
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(content.getBytes(UTF8));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 获取应用类路径根目录（WEB-INF/classes）下的全部properties文件
     *
     * @return List
     */
    public static List<File> getAllProFile() {
        List<File> list = new ArrayList<File>();
        // Only the top level of the root is listed, with no recursion into packages.
        File[] files = createFile(getClassPathRoot()).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".properties")) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * 获取类路径根目录下指定配置文件的路径，不存在时返回""
     *
     * @param fileName
     *            文件名，如epointframe.properties
     * @return String
     */
    public static String getProFilePath(String fileName) {
        String path = getClassPathRoot() + fileName;
        // isFile means a directory with that name also yields "".
        if (createFile(path).isFile()) {
            return path;
        }
        return "";
    }

    /**
     * 复制文件到目录（目录不存在时创建，同名文件被覆盖）
     *
     * @param srcPath
     *            源文件
     * @param destDir
     *            目标目录
     * @param destName
     *            目标文件名
     * @param deleteSrc
     *            复制后是否删除源文件
     */
    public static void copyFile(String srcPath, String destDir, String destName, boolean deleteSrc) {
        File src = createFile(srcPath);
        File folder = createFile(destDir);
        folder.mkdirs();
        try {
            // A copy failure, such as a missing source, throws before the delete step, so the
            // source is removed only after a successful copy.
            Files.copy(src.toPath(), new File(folder, destName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (deleteSrc) {
            src.delete();
        }
    }

    /**
     * 删除文件或目录（递归删除目录内容）
     *
     * @param path
     *            路径
     */
    public static void deleteFile(String path) {
        delete(createFile(path));
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a non-empty directory; failures are
        // ignored and the walk goes on.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 类路径根目录，以"/"结尾
     */
    private static String getClassPathRoot() {
        // The URL path of the classpath root is percent-encoded, so it is decoded through
        // createFile, and backslashes become "/" so callers can join with "/". For example
        // "/opt/app/WEB-INF/classes" becomes "/opt/app/WEB-INF/classes/".
        String path = createFile(CheckSysFileUtil.class.getResource("/").getPath()).getPath().replace('\\', '/');
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }

    /**
     * 判断路径是否位于指定目录之内
     * @param baseDir
     * @param path
     * @return
     */
    public static boolean isWithinDirectory(String baseDir, String path) {
        // Canonical paths resolve ".." and symbolic links before the prefix test, so a name such
        // as "../x" cannot land outside the base folder. Any failure to resolve returns false,
        // which callers treat as "outside".
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling folder from passing. For a base of "/a/std",
            // the path "/a/stdx/f" is rejected. The base folder itself also fails, because its
            // canonical form has no trailing separator.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e) {
            logger.error("解析文件路径出现问题，错误：" + e.getMessage(), e);
            return false;
        }
    }
}
