/*
 * Reads resources that belong to the check tool itself, whether it runs from a packaged jar or
 * from a classes folder in an IDE. getContentFromProject returns a classpath file as UTF-8 text,
 * and getResourceFromCheck lists the entries under a folder; the two run modes return those
 * entries in different forms.
 */
package com.quaralia.check.util;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 自检工具保存资源的工具类
 */
public class CheckResourceUtil
{

    /**
     * 从项目中获取资源数据
     * 
     * @param fileName
     * @return
     */
    public String getContentFromProject(String fileName) {
        // 需要获取自检工具自己的资源
        InputStream is = this.getClass().getResourceAsStream("/" + fileName);
        String value = null;
        // Returns null when the resource is not on the classpath.
        if (is != null) {
            byte[] content = CheckSysFileUtil.getContentFromInputStream(is);
            try {
                value = new String(content, "utf-8");
            }
            catch (UnsupportedEncodingException e) {
                // 不可能出现的情况
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 根据foldPath查询自检工具内部指定文件夹下所有文件列表
     * 
     * @param foldPath
     * @return
     */
    public List<String> getResourceFromCheck(String foldPath) {
        List<String> pathList = new ArrayList<String>();
        try
        {
            // The code source location is the jar file when the tool is packaged and the classes
            // folder otherwise, which selects the branch below.
            URL location = CheckResourceUtil.class.getProtectionDomain().getCodeSource().getLocation();
            File file = CheckSysFileUtil.createFile(location.getPath());
            if (file.isFile() && file.getName().endsWith(".jar")) {
                // 搜索自检工具
                try (JarFile checkJar = new JarFile(file)) {
                    Enumeration<JarEntry> entries = checkJar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry jarEntry = entries.nextElement();
                        String path = jarEntry.getName();
                        // Jar entry names have no leading slash, so a foldPath such as rules/
                        // matches rules/a.xml and rules/sub/b.xml at any depth, but not the folder
                        // entry itself.
                        if (path.startsWith(foldPath) && !path.equals(foldPath)) {
                            pathList.add(path);
                        }
                    }
                }
            }
            else
            {
                // ide中运行
                String filePath = file.getPath().substring(0, file.getPath().indexOf("classes") + 7);
                // The path is cut just after "classes" (its 7 characters), and foldPath gets a
                // leading slash so that it can be appended.
                if (!foldPath.startsWith("/"))
                {
                    foldPath = "/" + foldPath;
                }
                File folder = CheckSysFileUtil.createFile(filePath + foldPath);
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    for (File xmlFile : files) {
                        // Only direct children are listed here, and each result starts at foldPath
                        // including its leading slash, e.g. /rules/a.xml, unlike the jar branch.
                        // The index is found in a slash-normalized copy, which has the same length
                        // as the original path, and the returned part keeps the original
                        // separators.
                        pathList.add(xmlFile.getPath()
                                .substring(xmlFile.getPath().replace("\\", "/").indexOf(foldPath)));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return pathList;
    }
}
