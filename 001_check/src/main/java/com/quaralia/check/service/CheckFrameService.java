/*
 * Reports the framework version by loading a probe class through the context class loader and
 * asking CheckVersionUtil for its version. It also keeps a list of check items selected in a
 * request. getFrameVersion resets the static version field before each probe, so a failed probe
 * gives "unknown" rather than an earlier result. A probe class whose resource appears at more than
 * one location on the classpath is skipped. The selection list is static too, so every instance
 * sees the last list Selectcheck stored.
 */
package com.quaralia.check.service;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.util.CheckVersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 个别功能框架版本判断service
 */
public class CheckFrameService {

    /**
     * Probe classes are tried in order, and the first one with a non-empty version wins.
     */
    private static List<String> classList = Arrays.asList("com.quaralia.basic.controller.orga.user.FrameUserListAction");

    private static String frameVersion = "unknown";

    private static List<String> selectedlist = new ArrayList<String>();

    public static String getFrameVersion() {
        commoninit();
        getVersionByClass();
        return frameVersion;
    }

    private static void commoninit() {
        frameVersion = "unknown";
    }

    private static void getVersionByClass() {
        for (String str : classList) {
            // Turns the class name into a classpath resource path, e.g.
            // "com.quaralia.basic.controller.orga.user.FrameUserListAction" becomes
            // "com/quaralia/basic/controller/orga/user/FrameUserListAction.class".
            String classpath = str.replaceAll("\\.", "\\/") + ".class";
            if (checkClassDuplicate(classpath)) {
                continue;
            }
            Class clazz;
            try {
                clazz = Thread.currentThread().getContextClassLoader().loadClass(str);
                // A null or empty version leaves frameVersion as it is and moves on to the next
                // probe class. A class that cannot be loaded is skipped the same way.
                String version = CheckVersionUtil.getVersion(clazz);
                if (version != null && version.length() > 0) {
                    frameVersion = version;
                    break;
                }
            }
            catch (ClassNotFoundException e) {
            }
        }
    }

    /**
     * Counts the distinct file paths the resource is found at. For example, the same .class found
     * in two jars gives two paths and returns true. Any failure while listing is swallowed and
     * counts as not duplicate.
     */
    private static boolean checkClassDuplicate(String classpath) {
        boolean isDuplicate = false;
        try {
            Enumeration urls = Thread.currentThread().getContextClassLoader().getResources(classpath);
            Set<String> files = new HashSet<String>();
            while (urls.hasMoreElements()) {
                URL url = (URL) urls.nextElement();
                if (url == null) {
                    continue;
                }
                String file = url.getFile();
                if (file == null || file.length() <= 0) {
                    continue;
                }
                files.add(file);
            }
            if (files.size() > 1) {
                isDuplicate = true;
            }
        }
        catch (Throwable e) {

        }
        return isDuplicate;
    }

    public String Selectcheck(HttpServletRequest request) throws UnsupportedEncodingException {
        // Matching is by substring, and the list order follows these checks, not the input. For
        // example, "sso,soa" gives [soa, sso].
        String items = URLDecoder.decode(request.getParameter("Selecteditems"), "UTF-8");
        // A fresh list replaces the shared one, so earlier selections are dropped even when
        // nothing new matches.
        selectedlist = new ArrayList<String>();
        if (items.indexOf("soa") != -1) {
            selectedlist.add("soa");
        }
        if (items.indexOf("sso") != -1) {
            selectedlist.add("sso");
        }
        if(items.indexOf("messages")!=-1){
        	selectedlist.add("messages");
        }
        if(items.indexOf("clusted")!=-1){
        	selectedlist.add("clusted");
        }
        return "保存成功";
    }

    public List<String> getSelectlist() {
        return selectedlist;
    }

    /**
     * 转换JSON字符串为List<T>
     * 
     * @param <T>
     *            泛型，具体类型
     * @param jsonString
     *            JSON字符串
     * @param pojoClass
     *            JSON字符串对象
     * @return List<T> 返回泛型TList
     */
    public static <T> List<T> jsonToList(String jsonString, Class<T> pojoClass) {
        // Parses a JSON array with fastjson, mapping each element to an instance of pojoClass.
        return JSON.parseArray(jsonString, pojoClass);
    }
}
