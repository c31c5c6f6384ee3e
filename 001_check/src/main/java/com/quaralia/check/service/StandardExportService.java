/*
 * Writes a baseline snapshot of the deployed application under check/standardinfo/ in the deploy
 * path. export records de-duplicated jar info plus hashes of config and other files in one JSON
 * file. jarClassExport records per-class SHA-256 maps of chosen jars, and profileExport copies
 * chosen config files. Each method first checks with isUnderDirectory that the export name stays
 * inside that base directory; if it does not, the method logs and returns without writing. The
 * jar-class and config exports write into subfolders of the same named directory that export
 * creates.
 */
package com.quaralia.check.service;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckFileHashUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 标准服务service
 */
public class StandardExportService
{

    private static final Logger logger = LoggerFactory.getLogger(StandardExportService.class);

    //保存的文件的路径
    private static final String STANDARDINFOPATH = "check/standardinfo/";

    public void export(String exportName) {

        // Holds the three sections jar, config and file, which are serialized together as the
        // export JSON.
        Map<String, Object> info = new ConcurrentHashMap<>();
        List<Map<String, String>> jarList = new JarFileService().jarListWithoutDuplicate();
        info.put("jar", jarList);

        List<Map<String, String>> proFileList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> fileList = new ArrayList<Map<String, String>>();

        // If hashing fails, any section not yet assigned stays an empty list and the export still
        // goes ahead. For example, a failure in getFileAndHash keeps the config hashes but writes
        // an empty file list.
        try {
            proFileList = CheckFileHashUtil.getProFileAndHash();
            fileList = CheckFileHashUtil.getFileAndHash();
        }
        catch (Exception e) {
            logger.error("文件hash值计算出现问题：" + e.getMessage(), e);
        }

        info.put("config", proFileList);
        info.put("file", fileList);

        // 未指定导出名时，以应用名加当前日期命名
        if (CheckStringUtil.isEmpty(exportName)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            exportName = CheckClassPathUtil.getWebContext() + "-" + formatter.format(new Date());
        }
        String baseDir = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH;
        // The target is <deploy path>check/standardinfo/<name>/, and the JSON inside it is named
        // <name>.json.
        String path = baseDir + exportName + "/";
        if (!isUnderDirectory(baseDir, path)) {
            logger.error("导出名称不合法：" + exportName);
            return;
        }
        // The old directory of the same name is deleted before it is recreated, so a repeated
        // export replaces earlier output instead of merging with it.
        CheckSysFileUtil.deleteFile(path);
        try {
            CheckSysFileUtil.createFile(path, true);
            CheckSysFileUtil.writeContentToFile(path, exportName + ".json", JSON.toJSONString(info));
        }
        catch (Exception e) {
            logger.error("导出标准版文件信息出现问题,导出目录" + path + ",问题为:" + e.getMessage(), e);
        }

    }

    public void jarClassExport(String exportName, List<String> jars) {
        // Takes the parent of the class path root, so a root of WEB-INF/classes/ gives
        // WEB-INF/lib/.
        String libpath = CheckSysFileUtil
                .createFile(CheckJarInfoUtil.class.getResource("/").getFile()).getParent()
                + File.separator + "lib" + File.separator;
        // When running from a build's target folder the root is target/classes, which gives
        // target/lib/. This is redirected to target/<web context>/WEB-INF/lib/ inside the exploded
        // web app.
        if (libpath.contains("target")) {
            libpath = new File(libpath).getParent() + File.separator + CheckClassPathUtil.getWebContext()
                    + File.separator + "WEB-INF/lib" + File.separator;
        }

        String baseDir = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH;
        // Only the name is checked here; an empty name resolves to the base directory itself and
        // is rejected.
        if (!isUnderDirectory(baseDir, baseDir + exportName)) {
            logger.error("导出名称不合法：" + exportName);
            return;
        }
        String exportPath = baseDir + exportName + "/jarClassInfo/";
        // One exception stops the loop, so jars after a failing one are not exported.
        try {
            for (String jarName : jars) {
                String jarPath = libpath + jarName;
                // Jars not present in the lib folder are skipped without a log entry.
                if (CheckSysFileUtil.isExist(jarPath, false)) {

                    Map<String, String> classMap = FileCompareService.getJarClassSha256(jarPath);
                    // The last four characters are dropped to swap the extension, so a-1.0.jar is
                    // written as a-1.0.json.
                    CheckSysFileUtil.writeContentToFile(exportPath, jarName.substring(0, jarName.length() - 4) + ".json",
                            JSON.toJSONString(classMap));
                }
            }
        }
        catch (Exception e) {
            logger.error("导出jar包class信息出现问题,问题为:" + e.getMessage(), e);
        }
    }

    public void profileExport(String exportName, List<String> profiles) {

        String baseDir = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH;
        if (!isUnderDirectory(baseDir, baseDir + exportName)) {
            logger.error("导出名称不合法：" + exportName);
            return;
        }
        String exportPath = baseDir + exportName + "/config/";
        try {
            // Each profile is resolved to its location and copied under its own name into the
            // config subfolder; a failure stops the remaining copies.
            for (String profile : profiles) {
                String profilePath = CheckSysFileUtil.getProFilePath(profile);
                CheckSysFileUtil.copyFile(profilePath, exportPath, profile, false);
            }
        }
        catch (Exception e) {
            logger.error("导出配置文件出现问题,问题为:" + e.getMessage(), e);
        }
    }

    /**
     * Returns true only when path, made absolute and normalized, lies strictly below baseDir. For
     * example, base/x/../../y normalizes to a location outside base and is rejected. A path equal
     * to base is also rejected, as is any string that Paths cannot parse.
     */
    private static boolean isUnderDirectory(String baseDir, String path) {
        try {
            Path base = Paths.get(baseDir).toAbsolutePath().normalize();
            Path target = Paths.get(path).toAbsolutePath().normalize();
            return !target.equals(base) && target.startsWith(base);
        }
        catch (InvalidPathException e) {
            return false;
        }
    }
}
