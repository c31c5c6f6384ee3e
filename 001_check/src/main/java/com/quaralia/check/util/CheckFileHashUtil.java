/*
 * Computes MD5, SHA-1 and SHA-256 digests of files and builds report rows of file name, path and
 * MD5. Web assets (html, css and js) come from the framework resource helper when the frame
 * version is in the "9.5.0+" range. Otherwise they come from scanning the deployed war directory
 * by extension. Property files are listed by CheckSysFileUtil and get rows without a path.
 */
package com.quaralia.check.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 文件的哈希值计算
 * 
 */
public class CheckFileHashUtil {

    /**
     * Returns an empty string if opening or hashing the file throws. The finally block still
     * closes the stream, and an IOException from close is the only error that escapes.
     */
    public static String getMd5(File file) throws IOException {
        String result = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            result = CheckMDEncryptUtil.md5Hex(in);
        }
        catch (Exception e) {
            return result;
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return result;
    }

    /**
     * Same flow as getMd5 but returns a SHA-1 hex digest, or an empty string on failure.
     */
    public static String getSha1(File file) throws IOException {
        String result = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            result = CheckMDEncryptUtil.sha1Hex(in);
        }
        catch (Exception e) {
            return result;
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return result;

    }

    /**
     * Same flow as getMd5 but returns a SHA-256 hex digest, or an empty string on failure.
     */
    public static String getSha256(File file) throws IOException {
        String result = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            result = CheckMDEncryptUtil.sha256Hex(in);
        }
        catch (Exception e) {
            return result;
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return result;
    }

    /**
     * 
     * 功能描述: 获取html、css、js文件+哈希值
     * @return
     * @throws IOException 
     * @throws ClassNotFoundException 
     * List<Map<String,String>>
     */
    public static List<Map<String, String>> getFileAndHash() throws IOException, ClassNotFoundException {
        List<Map<String, String>> list = new ArrayList<>();
        String deployWarPath = CheckClassPathUtil.getDeployWarPath();

        String curVersion = CheckVersionUtil.getFrameVersion();
        if (CheckStringUtil.isNotEmpty(curVersion) && CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.5.0+")) {
            // Merging the three pattern results into one map keyed by path means a path matched by
            // more than one pattern yields only one row.
            Map<String, Object> resources = new HashMap<>();
            resources.putAll(CheckEpResourceUtil.getResourceList("**/*.html"));
            resources.putAll(CheckEpResourceUtil.getResourceList("**/*.css"));
            resources.putAll(CheckEpResourceUtil.getResourceList("**/*.js"));
            for (Map.Entry<String, Object> res : resources.entrySet()) {
                // ConcurrentHashMap rejects null values, so a null name or digest throws a
                // NullPointerException here.
                Map<String, String> fileMap = new ConcurrentHashMap<>();
                fileMap.put("filename", CheckEpResourceUtil.getResourceName(res.getValue()));
                fileMap.put("filepath", res.getKey());
                // 计算md5值
                try (InputStream in = CheckEpResourceUtil.getResourceInputStream(res.getValue())) {
                    fileMap.put("md5", CheckMDEncryptUtil.md5Hex(in));
                }
                list.add(fileMap);
            }
        }
        else {
            List<File> files = CheckSysFileUtil.getFileListByDirectory(deployWarPath, "html,css,js", null);
            if (CheckStringUtil.isNotEmpty(files)) {
                for (File file : files) {
                    Map<String, String> fileMap = new ConcurrentHashMap<>();
                    fileMap.put("filename", file.getName());
                    // Replacing "\" with "/" keeps the length unchanged, so cutting at
                    // deployWarPath.length() still removes the deploy prefix. For example,
                    // "/app/web/" and "/app/web/js/a.js" give "js/a.js".
                    String filepath = file.getPath().replace("\\", "/");
                    fileMap.put("filepath", filepath.substring(deployWarPath.length()));
                    // 计算md5值
                    fileMap.put("md5", getMd5(file));
                    list.add(fileMap);
                }
            }
        }

        return list;
    }

    /**
     * 
     * 功能描述: 获取全部prop文件+哈希值
     * @return
     * @throws IOException
     * List<Map<String,String>>
     */
    public static List<Map<String, String>> getProFileAndHash() throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        // Rows here carry only filename and md5, with no filepath key.
        List<File> files = CheckSysFileUtil.getAllProFile();
        if (CheckStringUtil.isNotEmpty(files)) {
            for (File file : files) {
                Map<String, String> fileMap = new ConcurrentHashMap<>();
                fileMap.put("filename", file.getName());
                // 计算md5值
                fileMap.put("md5", getMd5(file));
                list.add(fileMap);
            }
        }
        return list;
    }

}
