/*
 * Scans the dependency jars of the project being checked once, when the class loads, and keeps for
 * each jar its MD5, SHA-1 and SHA-256 hashes, its manifest build and SVN data, and a name and
 * version split from the file name, keyed by that name. Rule checks then query this cache: the
 * hash methods compare a required digest, and getJarVersionResult tests the jar's version against
 * a range string and, optionally, its SVN revision or build time. isInCheckVersionRange parses the
 * range syntax, and compareVersion does the component-wise comparison that both the jar checks and
 * the framework version checks rest on. The lib folder comes from RuleScanningService.PROJECT_PATH
 * when that is set, otherwise from the running application's own folder layout.
 */
package com.quaralia.check.util;

import com.quaralia.check.common.SourceCodeManagementType;
import com.quaralia.check.service.RuleScanningService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取jar包相关信息
 *
 */
public class CheckJarInfoUtil
{

    private static final Logger logger = LoggerFactory.getLogger(CheckJarInfoUtil.class);

    /**
     * Cache of jar info maps keyed by the jar name without its version suffix, e.g. commons-lang3
     * for commons-lang3-3.12.0.jar; the static block fills it, and once it is non-empty
     * getAllJarInfo returns it instead of rescanning, so a later change of PROJECT_PATH does not
     * alter it.
     */
    public static Map<String, Map<String, String>> jarInfos = null;

    /**
     * Every jar info map found by the last scan that had a jar name, sorted by jarListSort; each
     * scan replaces the list, and several versions of one jar can all appear here although
     * jarInfos keeps only one per name.
     */
    public static List<Map<String, String>> jarlist = new ArrayList<Map<String, String>>();

    /**
     * Framework version used by isInFrameCheckVersionRange instead of
     * CheckVersionUtil.getFrameVersion() whenever PROJECT_PATH is non-empty; while this is empty,
     * that check returns its notExistBack value.
     */
    public static String checkProjectFrameVersion;

    /**
     * 从jar包文件名中匹配版本号，如 xxx-1.2.3.jar
     */
    private static Pattern VERSION_PATTERN = Pattern.compile("(-[0-9][0-9a-zA-Z_\\.\\-]*)\\.jar");

    /**
     * Runs once when the class is first loaded, so the lib folder is chosen from PROJECT_PATH as
     * it stands at that moment.
     */
    static
    {
        jarInfos = getAllJarInfo();
    }

    /**
     * 获取所有的jar包信息
     * 
     * @return
     */
    public static Map<String, Map<String, String>> getAllJarInfo() {
        // Returns the cache when it is already filled; during the static block jarInfos is still
        // null, so the scan runs.
        if (CheckStringUtil.isNotEmpty(jarInfos)) {
            return jarInfos;
        }
        Map<String, Map<String, String>> jarinfo = new HashMap<String, Map<String, String>>();
        String libpath = "";
        String prePath = RuleScanningService.PROJECT_PATH.get();
        if (CheckStringUtil.isNotEmpty(prePath)) {
            // The folder is appended directly, so the project path must end with a separator, e.g.
            // /work/app/ gives /work/app/src/main/resources/jar/.
            libpath = prePath + "src/main/resources/jar/";
        }
        else {
            // Without a project path, the lib folder next to the classpath root is used: a root of
            // .../WEB-INF/classes/ gives .../WEB-INF/lib/.
            libpath = CheckSysFileUtil.createFile(CheckJarInfoUtil.class.getResource("/").getFile()).getParent()
                    + File.separator + "lib" + File.separator;
            // A root such as .../target/classes/ gives .../target/lib/; in that case the jars are
            // taken from the exploded war folder instead, e.g. target/app.war leads to
            // target/app/WEB-INF/lib/.
            if (libpath.contains("target")) {
                String targetPath = new File(libpath).getParent();
                List<File> files = CheckSysFileUtil.getFileListByDirectory(targetPath, "war", null);
                // Without a war file an empty map is returned, so jarInfos stays empty and a later
                // getAllJarInfo call scans again.
                if (CheckStringUtil.isEmpty(files)) {
                    logger.info(">>>>>>>>>>>>>>>>>" + "开发环境下web工程依赖jar包未找到，需要将web工程install一下，以用于自检工具检测");
                    return jarinfo;
                }
                // Only the first war file listed is used; warName.length() - 4 drops the .war
                // suffix.
                String warName = files.get(0).getName();

                libpath = targetPath + File.separator + warName.substring(0, warName.length() - 4) + File.separator
                        + "WEB-INF/lib" + File.separator;
            }
        }

        File libfile = new File(libpath);
        Map<String, String> info = null;
        try {

            // Any exception while listing or hashing ends the loop; the jars collected up to then
            // are still sorted and indexed below.
            File[] files = libfile.listFiles();

            jarlist = new ArrayList<Map<String, String>>();
            for (File file : files) {
                if (!file.isDirectory() && file.isFile() && file.getName().endsWith(".jar"))
                {
                    info = new HashMap<String, String>();
                    info.put("md5", CheckFileHashUtil.getMd5(file));
                    info.put("sha1", CheckFileHashUtil.getSha1(file));
                    info.put("sha256", CheckFileHashUtil.getSha256(file));
                    info.putAll(getVersionByJar(file.getPath()));
                    // getVersionByJar returns an empty map when the jar cannot be opened, so this
                    // test leaves unreadable jars out.
                    if ( CheckStringUtil.isNotEmpty(info.get("jarname"))) {
                        jarlist.add(info);
                    }

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (jarlist != null && !jarlist.isEmpty()) {
            // Entries with the same name are ordered from lower to higher version, so in the put
            // below the last one, normally the highest version, overwrites the earlier ones.
            jarlist = jarListSort(jarlist);
            for (Map<String,String> item : jarlist) {
                jarinfo.put(item.get("jarname"), item);
            }
        }

        return jarinfo;
    }

    /**
     * 获取指定jar包信息
     * 
     * @param name
     * @return
     */
    private static Map<String, String> getJarInfo(String name) {
        // Returns null for an empty name or one not found by the scan; names are keyed without
        // version, e.g. commons-lang3.
        if (!CheckStringUtil.isEmpty(name) && jarInfos.containsKey(name)) {
            return jarInfos.get(name);
        }
        return null;
    }

    /**
     * jar包排序
     * 
     * @param jarlist
     * @return
     */
    public static List<Map<String, String>> jarListSort(List<Map<String, String>> jarlist) {
        // 排序
        Collections.sort(jarlist, new Comparator<Map<String, String>>()
        {
           
            // Different names sort by name, ignoring case; for equal names the comparator returns
            // 1 when s1's version is greater than or equal to s2's and -1 otherwise, so it never
            // returns 0 and lower versions come first.
            @Override
            public int compare(Map<String, String> s1, Map<String, String> s2) {
                if (s1.get("jarname").equals(s2.get("jarname"))) {
                    return CheckJarInfoUtil.compareVersion(s1.get("version"), s2.get("version"),
                            CheckFileUtil.ExpressionEnum.GE) ? 1 : -1;
                }
                else {
                    return s1.get("jarname").compareToIgnoreCase(s2.get("jarname"));
                }
            }
        });
        return jarlist;
    }

    /**
     * 获取Jar包信息，包含name、版本、svn版本号、builddate等信息
     * 
     * @param jarpath
     * @return
     */
    public static Map<String, String> getVersionByJar(String jarpath) {
        // Manifest values stay empty strings when the jar has no manifest but become null when the
        // manifest lacks an attribute; the checks here test them with CheckStringUtil.isEmpty,
        // which covers both.
        String version = "", svnRevision = "", svnDate = "", buildDate = "", jarName = "";
        Map<String, String> map = new HashMap<String, String>();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(jarpath);
            jarName = new File(jarpath).getName();
            Manifest manifest = jarFile.getManifest();
            if (manifest != null) {
                Attributes att = manifest.getMainAttributes();
                // svndate takes the SVN-CommittedRevision attribute and svnRevision takes
                // SVN-Revision; getJarVersionResult reads only svnRevision and builddate.
                svnDate = att.getValue("SVN-CommittedRevision");
                svnRevision = att.getValue("SVN-Revision");
                buildDate = att.getValue("Build-Time");
            }
            // version still holds its empty initial value here, so the file name is parsed every
            // time.
            if (version == null || version.length() == 0)
            {
                // The pattern needs a hyphen followed by a digit, so for commons-lang3-3.12.0.jar
                // the -lang3 part is passed over and the match is -3.12.0.jar; the name becomes
                // commons-lang3 and, after the leading hyphen and the .jar suffix are dropped, the
                // version becomes 3.12.0.
                Matcher matcher = VERSION_PATTERN.matcher(jarName);
                while (matcher.find()) {
                    if (matcher.groupCount() > 0) {
                        version = matcher.group(0);
                        if (CheckStringUtil.isNotEmpty(version)) {
                            jarName = jarName.substring(0, jarName.indexOf(version));
                        }
                        version = version.substring(1, version.length() - 4);
                    }
                }
            }
            // Without a version match the name keeps its .jar suffix and the version is empty,
            // e.g. foo.jar is stored under foo.jar.
            map.put("jarname", jarName);
            map.put("version", version);
            map.put("svndate", svnDate);
            map.put("builddate", buildDate);
            map.put("svnRevision", svnRevision);
        }
        catch (IOException e) {
            // On a read failure the returned map is empty, which getAllJarInfo treats as no jar.
            logger.info("自检工具读取jar包信息出现问题，问题jar包路径为：" + jarpath, e);
        }
        finally {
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
     * 是否使用指定的MD5
     * 
     * @param name
     *            jar包名称
     * @param requiredMd5
     *            需要校验的MD5
     * @return
     */
    public static boolean getMd5Result(String name, String requiredMd5) {
        boolean isRight = false;
        if (CheckStringUtil.isEmpty(requiredMd5) || CheckStringUtil.isEmpty(name)) {
            return isRight;
        }
        Map<String, String> jarinfo = getJarInfo(name);
        String md5 = null;
        if (jarinfo != null && jarinfo.size() > 0) {
            md5 = jarinfo.get("md5");
        }
        // The digests are compared ignoring case, so upper- and lower-case hex are equal; an
        // unknown jar or a missing hash gives false.
        if (CheckStringUtil.isNotEmpty(md5) && md5.equalsIgnoreCase(requiredMd5)) {
            isRight = true;
        }
        return isRight;
    }

    /**
     * 是否使用指定的SHA1
     * 
     * @param name
     *            jar包名称
     * @param requiredSha1
     *            需要校验的SHA1
     * @return
     */
    public static boolean getSha1Result(String name, String requiredSha1) {
        boolean isRight = false;
        if (CheckStringUtil.isEmpty(requiredSha1) || CheckStringUtil.isEmpty(name)) {
            return isRight;
        }
        Map<String, String> jarinfo = getJarInfo(name);
        String sha1 = null;
        if (jarinfo != null && jarinfo.size() > 0)
        {
            sha1 = jarinfo.get("sha1");
        }
        // Same rule as the MD5 check: a case-insensitive match, and false for an unknown jar or a
        // missing hash.
        if (CheckStringUtil.isNotEmpty(sha1) && sha1.equalsIgnoreCase(requiredSha1)) {
            isRight = true;
        }
        return isRight;
    }

    /**
     * 是否使用指定的SHA256
     * 
     * @param name
     *            jar包名称
     * @param requiredSha256
     *            需要校验的SHA256
     * @return
     */
    public static boolean getSha256Result(String name, String requiredSha256) {
        Boolean isRight = false;
        if (CheckStringUtil.isEmpty(requiredSha256) || CheckStringUtil.isEmpty(name)) {
            return isRight;
        }
        Map<String, String> jarinfo = getJarInfo(name);
        String sha256 = null;
        if (jarinfo != null && jarinfo.size() > 0)
        {
            sha256 = jarinfo.get("sha256");
        }
        // Same rule as the MD5 check, applied to the SHA-256 digest.
        if (CheckStringUtil.isNotEmpty(sha256) && sha256.equalsIgnoreCase(requiredSha256)) {
            isRight = true;
        }
        return isRight;
    }

    /**
     * jar包版本校验
     * 
     * @param jarName
     *            包名称
     * @param checkVersionRange
     *            需要校验版本范围
     * @return
     */
    public static boolean getJarVersionResult(String jarName, String checkVersionRange) {
        // A missing jar counts as a failure, and no revision or build check is done.
        return getJarVersionResult(jarName, checkVersionRange, false);
    }

    /**
     * 包版本检查
     * 
     * @param jarName
     *            包名称
     * @param checkVersionRange
     *            需要校验的版本范围
     * @param notExistBack
     *            不存在情况下返回的值
     */
    public static boolean getJarVersionResult(String jarName, String checkVersionRange, boolean notExistBack) {
        // packageVersion and type are null, so only the version range is tested.
        return getJarVersionResult(jarName, checkVersionRange, null, null, notExistBack);
    }

    /**
     * 包版本检查
     * 
     * @param jarName
     *            包名称
     * @param checkVersionRange
     *            需要校验的版本范围
     * @param packageVersion
     *            jar包中版本号
     */
    public static boolean getJarVersionResult(String jarName, String checkVersionRange, String packageVersion) {
        // Treats packageVersion as an SVN revision and lets a missing jar pass.
        return getJarVersionResult(jarName, checkVersionRange, packageVersion, SourceCodeManagementType.SVN.getValue(),
                true);
    }

    /**
     * 包版本检查
     * 
     * @param jarName
     *            包名称
     * @param checkVersionRange
     *            需要校验的版本范围
     * @param packageVersion
     *            jar包中版本号
     * @param type
     *            源码管理方式
     */
    public static boolean getJarVersionResult(String jarName, String checkVersionRange, String packageVersion,
            String type) {
        // A missing jar passes.
        return getJarVersionResult(jarName, checkVersionRange, packageVersion, type, true);
    }

    /**
     * 包版本检查
     * 
     * @param jarName
     *            包名称
     * @param checkVersionRange
     *            需要校验的版本范围
     * @param packageVersion
     *            jar包中版本号
     * @param type
     *            源码管理方式
     * @param notExistBack
     *            jar包不存在情况下的检查结果
     */
    public static boolean getJarVersionResult(String jarName, String checkVersionRange, String packageVersion,
            String type, boolean notExistBack) {
        boolean isCheck = true;
        Map<String, String> jarinfo = getJarInfo(jarName);
        // A jar absent from the scan returns notExistBack without any range check.
        if (jarinfo == null || jarinfo.size() <= 0) {
            return notExistBack;
        }
        // 判断版本范围
        if (isInCheckVersionRange(jarinfo.get("version"), checkVersionRange)) {
            // Without a packageVersion, or with a type other than SVN or GIT, a version in range
            // is enough to pass. For SVN, the manifest's SVN-Revision must be at least
            // packageVersion; both are parsed as int, so a non-numeric value throws
            // NumberFormatException to the caller.
            if (CheckStringUtil.isNotEmpty(packageVersion)) {
                // 判断svn版本
                if (SourceCodeManagementType.SVN.getValue().equals(type)) {
                    // Manifest中不存在svn版本号
                    if (CheckStringUtil.isEmpty(jarinfo.get("svnRevision"))) {
                        // 框架版本不在9.5.0+范围内则不通过校验
                        if (!isInFrameCheckVersionRange("9.5.0+", false, true)) {
                            // Reached only when the framework version is known and below 9.5.0;
                            // because the call passes notExistBack as true, an unknown framework
                            // version lets the jar pass.
                            isCheck = false;
                        }
                    }
                    else {
                        // 不为空判断svn版本号
                        isCheck = Integer.parseInt(jarinfo.get("svnRevision")) >= Integer.parseInt(packageVersion);
                    }
                }
                // 判断git版本
                else if (SourceCodeManagementType.GIT.getValue().equals(type)) {
                    if (CheckStringUtil.isEmpty(jarinfo.get("builddate"))) {
                        // jar包中没有builddate信息的，认为jar包不满足要求
                        isCheck = false;
                    }
                    else {
                        String buildDateNum = CheckStringUtil.getNum(jarinfo.get("builddate"));
                        String requireBuildDateNum = CheckStringUtil.getNum(packageVersion);
                        // The getNum results are compared as strings, so the order is
                        // lexicographic and matches numeric order only for equal lengths, e.g. "9"
                        // compares greater than "10".
                        isCheck = buildDateNum.compareTo(requireBuildDateNum) >= 0;
                    }
                }
            }
        }
        else {
            isCheck = false;
        }
        return isCheck;
    }

    /**
     * 验证比对框架版本号是在指定范围内
     * 
     * @param checkVersionRange
     *            检查版本范围
     * @return
     */
    public static boolean isInFrameCheckVersionRange(String checkVersionRange) {
        return isInFrameCheckVersionRange(checkVersionRange, false);
    }

    /**
     * 验证比对框架版本号是在指定范围内
     * 
     * @param checkVersionRange
     *            检查版本范围
     * @param isDistinguishLargerVersion
     *            大版本是否区分(大版本+，是否区分大版本特殊处理)
     * @return
     */
    public static boolean isInFrameCheckVersionRange(String checkVersionRange, boolean isDistinguishLargerVersion) {
        return isInFrameCheckVersionRange(checkVersionRange, isDistinguishLargerVersion, false);
    }

    /**
     * 验证比对框架版本号是在指定范围内
     * 
     * @param checkVersionRange
     *            检查版本范围
     * @param isDistinguishLargerVersion
     *            大版本是否区分(大版本+，是否区分大版本特殊处理)
     * @param notExistBack
     *            平台版本不存在情况下默认返回的值
     * @return
     */
    public static boolean isInFrameCheckVersionRange(String checkVersionRange, boolean isDistinguishLargerVersion,
            boolean notExistBack) {
        String curVersion = "";
        // PROJECT_PATH is read on every call here, while the jar cache was built from it only
        // once.
        if (CheckStringUtil.isNotEmpty(RuleScanningService.PROJECT_PATH.get()))
        {
            curVersion = checkProjectFrameVersion;
        }
        else
        {
            curVersion = CheckVersionUtil.getFrameVersion();
        }
        // An unknown framework version returns notExistBack.
        if (CheckStringUtil.isEmpty(curVersion)) {
            // 当前版本异常
            return notExistBack;
        }
        boolean isIn = isInCheckVersionRange(curVersion, checkVersionRange);

        // With isDistinguishLargerVersion, a single open-ended range such as 9.5.0+ is also capped
        // at its own major and minor version: it becomes 9.5-, so 9.5.3 passes while 9.6.0 and
        // 10.0.0 fail. Ranges containing ; or ~ are not capped.
        if (isDistinguishLargerVersion && checkVersionRange.indexOf('+') != -1
                && checkVersionRange.indexOf(';') == -1
                && checkVersionRange.indexOf('~') == -1 && isIn) {
            String[] versions = checkVersionRange.split("\\.");
            // A range without a dot, such as 9+, is left uncapped.
            if (versions.length >= 2) {
                String range = checkVersionRange.substring(0, checkVersionRange.lastIndexOf('.')) + "-";
                return isInCheckVersionRange(curVersion, range);
            }
        }
        return isIn;
    }

    /**
     * 验证当前版本是否在指定的范围内
     * 
     * @param curVersion
     *            当前版本
     * @param checkVersionRange
     *            检查范围，多个范围以;分隔，区间以~连接，以+结尾表示大于等于，以-结尾表示小于等于
     * @return
     */
    public static boolean isInCheckVersionRange(String curVersion, String checkVersionRange) {
        boolean isIn = false;
        // An empty or null range gives false.
        if (CheckStringUtil.isNotEmpty(checkVersionRange))
        {
            // Alternatives separated by ; are ORed and any match gives true, e.g.
            // 1.0.0~1.2.0;2.0.0+ accepts 1.1.5 and 2.3.0 but not 1.5.0.
            String[] checkVerArr = checkVersionRange.split(";");
            for (String checkVer : checkVerArr) {
                String[] versionRange = checkVer.split("~");
                if (versionRange.length == 1)
                {// 版本不是一个范围
                    if (versionRange[0].endsWith("+"))
                    {// 当前版本需大于等于该版本
                        if (compareVersion(curVersion, versionRange[0], CheckFileUtil.ExpressionEnum.GE)) {
                            isIn = true;
                        }
                    }
                    else if (versionRange[0].endsWith("-"))
                    {// 当前版本需小于等于该版本
                        if (compareVersion(curVersion, versionRange[0], CheckFileUtil.ExpressionEnum.LE)) {
                            isIn = true;
                        }
                    }
                    else
                    {// 需要等于当前版本
                        // Without + or - the match is exact string equality, so 1.0 does not equal
                        // 1.0.0.
                        if (versionRange[0].equals(curVersion))
                        {
                            isIn = true;
                        }
                    }
                }
                else
                {// 版本是范围
                    // Both bounds are inclusive; any part after a second ~ is ignored.
                    if (compareVersion(curVersion, versionRange[0], CheckFileUtil.ExpressionEnum.GE)
                            && compareVersion(curVersion, versionRange[1], CheckFileUtil.ExpressionEnum.LE))
                    {
                        isIn = true;
                    }
                }
            }
        }
        return isIn;
    }

    /**
     * 比较版本
     * 
     * @param version
     *            需要比较的版本
     * @param comparedVersion
     *            比较的版本
     * @param expression
     *            比较的表达式
     * @return
     */
    private static boolean compareVersion(String version, String comparedVersion,
            CheckFileUtil.ExpressionEnum expression) {
        boolean isRight = false;
        // An empty operand on either side gives false.
        if (CheckStringUtil.isEmpty(version) || CheckStringUtil.isEmpty(comparedVersion))
        {
            return isRight;
        }
        // A version containing security compares only with another one containing it; if just one
        // side has it, the result is false for both GE and LE.
        if ((comparedVersion.indexOf("security") != -1 && version.indexOf("security") == -1)
                || (comparedVersion.indexOf("security") == -1 && version.indexOf("security") != -1))
        {
            return isRight;
        }
        // Dots and hyphens both separate components, so 2.0-RC1 splits into 2, 0 and RC1; only as
        // many components as the shorter version has are compared.
        String[] varr = version.replace(".", "#").split("#|-");
        String[] cdvarr = comparedVersion.replace(".", "#").split("#|-");
        int count = 0;
        if (varr.length > cdvarr.length)
        {
            count = cdvarr.length;
        }
        else
        {
            count = varr.length;
        }
        int rst = 0;
        for (int i = 0; i < count; i++) {
            String left = CheckStringUtil.getNum(varr[i]);
            String right = CheckStringUtil.getNum(cdvarr[i]);
            // Pairs that are not numeric after getNum are skipped; if every pair is skipped, the
            // result stays false.
            if (CheckStringUtil.isEmpty(left) || CheckStringUtil.isEmpty(right) || !CheckStringUtil.isNum(left)
                    || !CheckStringUtil.isNum(right))
            {
                continue;
            }
            rst = Integer.valueOf(Integer.parseInt(left)).compareTo(Integer.parseInt(right));

            // The first differing pair decides, e.g. 1.10 against 1.9 with GE compares 10 with 9
            // and returns true.
            if (rst != 0)
            {
                if (rst > 0)
                {
                    // version大
                    isRight = expression == CheckFileUtil.ExpressionEnum.GE;
                    break;
                }
                else
                {
                    // version小
                    isRight = expression == CheckFileUtil.ExpressionEnum.LE;
                    break;
                }
            }
            else
            {
                isRight = true;
            }
            // When all shared components are equal, a shorter version fails GE but passes LE: 1.2
            // against 1.2.1 gives GE false and LE true, while 1.2.1 against 1.2 passes both. This
            // check is skipped when the continue above skipped the last pair.
            if (i == count - 1)
            {
                if (varr.length < cdvarr.length)
                {
                    if (expression == CheckFileUtil.ExpressionEnum.GE)
                    {
                        isRight = false;
                    }
                }
            }
        }
        return isRight;
    }
}
