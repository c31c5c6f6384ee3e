/*
 * Checks a web application's WEB-INF for conflicting or altered libraries and stray class files,
 * and reports what it finds. Both public entry points first reset the shared result fields with
 * initPara. They then group lib jars by version-stripped name, compare jar SHA-256 hashes with the
 * list read by ReadfileService, list files under two class folders, and ask the context class
 * loader how many copies of a key class exist. checkjarduplicateList runs every step fully and
 * returns the lists in a map; checkjarbasicduplicate runs variants that stop at the first finding
 * and returns only the pass flag. The instance fields carry results between steps, so each entry
 * point's steps must run in the order shown.
 */
package com.quaralia.check.service;

import com.quaralia.check.mvc.bean.Filemd5Model;
import com.quaralia.check.util.CheckFileHashUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测jar包冲突
 * 
 *
 */
public class JardulicateService
{

    /**
     * 日志工具类
     */
    private static final Logger logger = LoggerFactory.getLogger(JardulicateService.class);

    /**
     * File names of conflicting jars, appended in groups. An empty string is added for a key class
     * that was not found, so the groups stay aligned with separate and duplicateClass.
     */
    private List<String> duplicateJar = new ArrayList<>();

    // 分割值，用于前端展示数据 包名有几个重复 即可分割成几个
    private List<Integer> separate = new ArrayList<>();

    /**
     * One entry per finding: a class path with a conflict or not-found note, or a version-stripped
     * jar name. Entry n goes with the nth count in separate; e.g. a class found in a-1.0.jar and
     * b-2.0.jar adds both names to duplicateJar, 2 to separate and one entry here.
     */
    private List<String> duplicateClass = new ArrayList<>();

    /**
     * Every plain file found under the checked class folders, each as a map with the trimmed
     * "filename" and the "path".
     */
    private List<HashMap<String, String>> filenamelist = new ArrayList<>();

    // 对比jar包md5值是否被篡改，如被篡改将被列出
    private List<String> md5dulicatelist = new ArrayList<>();

    // 版本管理核心内容：没有通过epoint基础产品线获取到的jar包
    private Map<String, List<String>> noepointjar = new HashMap<>();

    // 查询版本号的正则
    private static Pattern VERSION_PATTERN = Pattern.compile("(-[0-9][0-9a-zA-Z_\\.\\-]*)\\.jar");

    /**
     * Result of checkjarbasicduplicate: set true at its start and cleared by any basic-variant
     * step that finds something.
     */
    private boolean pass;

    // 重点检测的类
    private static List<String> classList = Arrays.asList("com.quaralia.basic.controller.orga.user.FrameUserListAction");

    /**
     * 
     * 通过获取resource方式来检测jar包冲突
     * 
     * @param request
     * @return
     */
    public Map<String, Object> checkjarduplicateList(HttpServletRequest request) {

        // 初始化参数 jar包信息
        initPara();
        // Fills noepointjar, which checkMap reads at the end; the hash and class checks do not
        // depend on it.
        getAllJarName(new File(getWebInfPath() + "lib"));
        // 版本对比检测
        checkMd5(new File(getWebInfPath() + "lib"));

        // 检查普通class
        traverseFolder(getWebInfPath() + "classes/com/quaralia/frame");
        // As with the folder above, every plain file at any depth here is added to filenamelist
        // and counts as a finding; a missing folder adds nothing.
        traverseFolder(getWebInfPath() + "classes/com/quaralia/workflow");

        // 检查重点检测的类
        checkClassList();
        // 检查jar包
        checkMap();

        Map<String, Object> duplicatemap = new HashMap<>();
        duplicatemap.put("duplicateJar", duplicateJar);
        duplicatemap.put("separate", separate);
        duplicatemap.put("duplicateClass", duplicateClass);
        duplicatemap.put("unexistJarNum", unexistJarNum);
        duplicatemap.put("filenamelist", filenamelist);
        duplicatemap.put("md5dulicatelist", md5dulicatelist);

        // unexistJarNum is not tested here, but a key class that was not found still adds entries
        // to duplicateJar and duplicateClass, so it makes isduplicate true.
        if (duplicateJar.size() > 0 || duplicateClass.size() > 0 || filenamelist.size() > 0
                || md5dulicatelist.size() > 0) {
            duplicatemap.put("isduplicate", true);
        }
        else {
            duplicatemap.put("isduplicate", false);
        }
        return duplicatemap;
    }

    /**
     * 
     * 通过获取resource方式来检测jar包冲突
     * 
     * @param request
     * @return
     */
    public boolean checkjarbasicduplicate(HttpServletRequest request) {
        // Set before any step, because the basic steps only ever clear it.
        pass = true;
        // 初始化参数 jar包信息
        initPara();
        getAllJarName(new File(getWebInfPath() + "lib"));
        // 版本对比检测
        checkbasicMd5(new File(getWebInfPath() + "lib"));

        // 检查普通class
        traverseFolderbasic(getWebInfPath() + "classes/com/quaralia/frame");
        traverseFolderbasic(getWebInfPath() + "classes/com/quaralia/workflow");

        // 检查重点检测的类，冲突或不存在时不通过
        checkClassList();
        // At this point only checkClassList has written to duplicateClass, so pass is cleared when
        // the key class has several copies or none.
        if (!duplicateClass.isEmpty()) {
            pass = false;
        }
        // 检查jar包
        checkMapbasic();

        return pass;
    }

    /**
     * 获取地址物理路径
     * 
     * @return
     */
    private String getWebInfPath() {
        String webInfPath = "";
        // Parent of the class-path root plus a separator; when the root is WEB-INF/classes this
        // gives the WEB-INF folder, e.g. /srv/app/WEB-INF/classes/ gives /srv/app/WEB-INF/.
        webInfPath = CheckSysFileUtil.createFile(CheckJarInfoUtil.class.getResource("/").getFile()).getParent()
                + File.separator;
        // 开发环境 获取war中地址
        if (webInfPath.contains("target")) {
            // 获取war包内的地址
            List<File> files = CheckSysFileUtil.getFileListByDirectory(webInfPath, "war", null);
            if (CheckStringUtil.isEmpty(files)) {
                logger.info(">>>>>>>>>>>>>>>>>开发环境下web工程依赖jar包未找到，需要将web工程install一下，以用于自检工具检测");
                // Without a war file the target folder itself is returned, so lib and classes are
                // looked for directly under it.
                return webInfPath;
            }
            String warName = files.get(0).getName();
            // Drops the four characters of ".war" and appends WEB-INF, e.g. app.war gives
            // <target>/app/WEB-INF/.
            webInfPath = webInfPath + warName.substring(0, warName.length() - 4) + File.separator + "WEB-INF"
                    + File.separator;
        }
        return webInfPath;
    }

    /**
     * 
     * 获取目录下所有jar包的名称 递归调用
     * 
     */
    private void getAllJarName(File libfile) {

        try {

            // Any exception in this folder, including one from a folder that cannot be listed, is
            // swallowed by the catch below; it ends the walk of this folder only and keeps what
            // was recorded.
            File[] files = libfile.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    getAllJarName(f);
                }
                // 如果是epoint的jar包而且是epoint基础产品线版本不关注
                if (f.isFile() && f.getName().endsWith(".jar") && !f.getName().contains("epoint")) {
                    String name = this.getJarName(f.getPath());
                    // getJarName returns an empty string for a jar without a version suffix or one
                    // it cannot open, so such jars are never grouped.
                    if (name != null && name.length() > 0) {
                        this.putMap(name, f.getName());
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * 检查jar包中是否有重复的class
     * 
     * @param jarpath
     */
    @SuppressWarnings("unused")
    private void checkDuplicate(String jarpath) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(jarpath);
        }
        catch (IOException e) {
        }
        Enumeration<JarEntry> classes = jarFile.entries();
        while (classes.hasMoreElements()) {
            JarEntry ent = classes.nextElement();
            String path;
            if (!ent.getName().endsWith(".class")) {
                continue;
            }
            path = ent.getName();
            if (checkClassDuplicate(path)) {
                break;
            }
        }
    }

    /**
     * 检查settings中重点需要检查的class
     * 
     */
    private void checkClassList() {
        // Each name becomes a resource path, e.g. a.b.C becomes a/b/C.class, because getResources
        // looks classes up by path.
        for (String str : classList) {
            String classpath = str.replaceAll("\\.", "/");
            classpath += ".class";
            checkClassDuplicate(classpath);
        }
    }

    /**
     * 
     * 检测重复的class
     * 
     * @param classpath
     */
    private boolean checkClassDuplicate(String classpath) {
        boolean isDuplicate = false;
        try {

            // One URL is returned per class-path location that holds this path, e.g. one inside
            // each jar that carries the class.
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(classpath);
            // 存放classpath
            Set<String> files = new HashSet<String>();
            // Stays true only if every location below is already in duplicateJar; then nothing new
            // is recorded, but the class still counts as duplicate.
            boolean isrepeat = true;
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url != null) {
                    String file = url.getFile();

                    if (file != null && file.length() > 0) {
                        files.add(file);
                    }
                }
            }
            // 当存在多于1个路径时代表class重复
            if (files.size() > 1) {
                Iterator<String> it = files.iterator();
                while (it.hasNext()) {
                    String str = it.next();
                    // Strips the in-jar part, e.g. file:/app/WEB-INF/lib/a-1.0.jar!/a/b/C.class
                    // becomes file:/app/WEB-INF/lib/a-1.0.jar.
                    str = str.replaceAll("\\.jar!.*", ".jar");
                    if (!duplicateJar.contains(str)) {
                        isrepeat = false;
                        break;
                    }
                }
                if (!isrepeat) {
                    int number = 0;
                    it = files.iterator();
                    while (it.hasNext()) {
                        String str = it.next();
                        str = str.replaceAll("\\.jar!.*", ".jar");
                        String[] jarnames = str.split("/");
                        // Only the last path segment is stored, e.g. a-1.0.jar, and number counts
                        // the names added so separate gets the size of this group.
                        duplicateJar.add(jarnames[jarnames.length - 1]);
                        number++;
                    }
                    separate.add(number);
                    duplicateClass.add(classpath + "存在冲突：");
                }
                // True for any class found in more than one location, even when nothing new was
                // recorded; exactly one location records nothing and returns false.
                isDuplicate = true;

            }
            // 如果class不存在
            else if (files.size() == 0) {
                // A missing class records a group of one empty jar name so duplicateJar, separate
                // and duplicateClass stay aligned.
                separate.add(1);
                duplicateClass.add(classpath + "未检测到存在");
                duplicateJar.add("");
                unexistJarNum++;
            }
        }
        catch (Throwable e) {
        }
        // Any Throwable from the lookup is swallowed and yields false.
        return isDuplicate;
    }

    /**
     * 解析当前id为jarpath的jar包的文件名
     * 
     * @param jarpath
     * @return
     * 
     */
    private String getJarName(String jarpath) {
        String name = "";

        JarFile jarFile = null;
        try {
            // An IOException on opening leaves name empty, so the caller does not group this jar.
            jarFile = new JarFile(jarpath);
            if (name == null || name.length() == 0) {
                // The pattern runs over the whole path and each match overwrites name, so the last
                // match wins. E.g. /app/WEB-INF/lib/commons-lang3-3.12.0.jar matches -3.12.0.jar
                // and gives commons-lang3, because -lang3 does not start with a digit.
                Matcher matcher = VERSION_PATTERN.matcher(jarpath);
                while (matcher.find()) {
                    if (matcher.groupCount() > 0) {
                        // 区分linux、windows
                        String useros = System.getProperty("os.name");
                        String[] jarname;
                        // The file name is cut from the path with the separator of the current
                        // system: a backslash on Windows, a slash elsewhere.
                        if (useros.toLowerCase().contains("win")) {
                            jarname = jarFile.getName().split("\\\\");
                        }
                        else {
                            jarname = jarFile.getName().split("/");
                        }
                        name = jarname[jarname.length - 1].replace(matcher.group(0), "");
                    }
                }
            }

        }
        catch (IOException e) {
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
        return name;
    }

    /**
     * 将非epoint基础产品线的jar包保存到noepointjar中 可能存在的情况：非epoint基础产品线的jar包 在其他lib下也存在且版本号碰巧相同
     * 
     * @param jarname
     *            去掉版本号后的jar包名
     * @param jarpath
     * 
     */
    private void putMap(String jarname, String jarpath) {
        // 如果jarname保存过

        if (noepointjar.containsKey(jarname)) {
            // Appends to the list already stored under the name; the put stores the same list
            // again.
            List<String> jarpathlist = noepointjar.get(jarname);
            jarpathlist.add(jarpath);
            noepointjar.put(jarname, jarpathlist);
        }
        else {
            // The first jar for a name starts a one-element list; checkMap reports only lists of
            // two or more.
            List<String> jarpathlist = new ArrayList<String>();
            jarpathlist.add(jarpath);
            noepointjar.put(jarname, jarpathlist);
        }

    }

    /**
     * 
     * 检查map中非epoint的jar
     * 
     */
    private void checkMap() {
        // For each name with more than one jar, e.g. lib mapped to lib-1.0.jar and lib-2.0.jar,
        // the file names go to duplicateJar, the count 2 to separate and the name lib to
        // duplicateClass.
        for (String key : noepointjar.keySet()) {
            List<String> temp = noepointjar.get(key);
            if (temp.size() > 1) {
                for (String str : temp) {
                    duplicateJar.add(str);
                }
                separate.add(temp.size());
                duplicateClass.add(key);
            }
        }
    }

    /**
     * Same as checkMap, but it stops after the first group found in HashMap iteration order and
     * clears pass.
     */
    private void checkMapbasic() {
        for (String key : noepointjar.keySet()) {
            List<String> temp = noepointjar.get(key);
            if (temp.size() > 1) {
                for (String str : temp) {
                    duplicateJar.add(str);
                }
                separate.add(temp.size());
                duplicateClass.add(key);
                pass = false;
                return;
            }
        }
    }

    /**
     * 初始化参数
     * 
     */
    private void initPara() {
        // New lists are assigned instead of clearing the old ones, so a map returned by an earlier
        // call keeps its own data.
        separate = new ArrayList<Integer>();
        duplicateJar = new ArrayList<String>();
        duplicateClass = new ArrayList<String>();
        noepointjar = new HashMap<>();
        filenamelist = new ArrayList<HashMap<String, String>>();
        md5dulicatelist = new ArrayList<String>();
        unexistJarNum = 0;
    }

    /**
     * Number of key classes that were not found; reset by initPara and reported under
     * unexistJarNum.
     */
    int unexistJarNum = 0;

    /**
     * 递归获取文件名称
     * 
     * @param path
     */
    public void traverseFolder(String path) {

        // Missing or empty folders add nothing; every plain file at any depth below is listed.
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (null != files && files.length != 0) {
                for (File child : files) {

                    if (child.isDirectory()) {
                        traverseFolder(child.getAbsolutePath());
                    }
                    else {
                        String fileName = child.getName();
                        fileName = fileName.trim();
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("filename", fileName);
                        temp.put("path", child.getPath());
                        filenamelist.add(temp);
                    }
                }
            }
        }
    }

    /**
     * 递归获取文件名称
     * 
     * @param path
     */
    public void traverseFolderbasic(String path) {

        // Stops at the first plain file directly in path, lists it and clears pass. Subfolders are
        // walked with traverseFolder, which lists every file; any file listed there clears pass
        // and stops as well.
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (null != files && files.length != 0) {
                for (File child : files) {

                    if (child.isDirectory()) {
                        traverseFolder(child.getAbsolutePath());
                        if (!filenamelist.isEmpty()) {
                            pass = false;
                            return;
                        }
                    }
                    else {
                        String fileName = child.getName();
                        fileName = fileName.trim();
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("filename", fileName);
                        temp.put("path", child.getPath());
                        filenamelist.add(temp);
                        pass = false;
                        return;
                    }
                }
            }
        }
    }

    /**
     * 
     * 判断jar包版本是否符合sysfile要求
     * 
     * @param libfile
     * @return
     */
    private List<String> checkMd5(File libfile) {

        try
        {
            // Each model pairs a path of the form WEB-INF<sep>lib<sep>name with an expected hash;
            // a null or empty list skips the check.
            List<Filemd5Model> md5list = new ReadfileService().ReadFile();
            if (md5list != null && md5list.size() > 0) {
                // Only jars directly in lib are compared, unlike getAllJarName, which also walks
                // subfolders.
                File[] files = libfile.listFiles();
                // 如果满足筛选jar包要求
                for (File f : files) {
                    if (f.isFile() && f.getName().endsWith(".jar")) {

                        for (Filemd5Model model : md5list) {
                            // 若和model中的文件名相同，则比对md5值
                            if (("WEB-INF" + File.separatorChar + "lib" + File.separatorChar + f.getName())
                                    .equals(model.getFilename())) {
                                // 比对md5值
                                if (CheckFileHashUtil.getSha256(f).toLowerCase()
                                        .equals(model.getMd5().toLowerCase())) {
                                    // 正确，不处理，因为已经存在
                                }
                                else {
                                    md5dulicatelist.add(f.getName());
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Exceptions are printed and the list gathered so far is returned.
            e.printStackTrace();
        }

        return md5dulicatelist;
    }

    /**
     * 
     * 判断jar包版本是否符合sysfile要求
     * 
     * @param libfile
     * @return
     */
    private List<String> checkbasicMd5(File libfile) {

        try
        {
            List<Filemd5Model> md5list = new ReadfileService().ReadFile();
            if (md5list != null && md5list.size() > 0) {
                // Unlike checkMd5, this checks for a lib folder that cannot be listed or is empty
                // before looping.
                File[] files = libfile.listFiles();

                // 如果有文件
                if (files != null && files.length > 0) {
                    // 如果满足筛选jar包要求
                    for (File f : files) {
                    	// break matchJar leaves only this if block; the pass check after it then
                    	// leaves the outer loop, so the first mismatched jar ends the scan.
                    	matchJar:
                        if (f.isFile() && f.getName().endsWith(".jar")) {

                            for (Filemd5Model model : md5list) {
                                // 若和model中的文件名相同，则比对md5值
                                if (("WEB-INF" + File.separatorChar + "lib" + File.separatorChar + f.getName())
                                        .equals(model.getFilename())) {
                                    // 比对md5值
                                    if (CheckFileHashUtil.getSha256(f).toLowerCase()
                                            .equals(model.getMd5().toLowerCase())) {
                                        // 正确，不处理，因为已经存在
                                    }
                                    else {
                                        md5dulicatelist.add(f.getName());
                                        pass = false;
                                        break matchJar;
                                    }
                                }
                            }
                        }

                        // 若有错的 直接退出外部循环
                        if (!pass) {
                            break;
                        }

                    }
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return md5dulicatelist;
    }

}
