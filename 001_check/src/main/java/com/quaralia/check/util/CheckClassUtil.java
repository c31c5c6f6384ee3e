/*
 * Loads classes through a default class loader and collects every class under a package.
 * getPackageClass asks that loader for all resources of the package path. Directory resources are
 * walked recursively and jar resources entry by entry. Each .class found is loaded without
 * initialization, and any class that fails to load is skipped. getClass and loadClass return null
 * instead of throwing when a class is missing or cannot be linked.
 */
package com.quaralia.check.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 类加载相关的公共工具类
 */
public class CheckClassUtil {

    /**
     * 获取默认类加载器：线程上下文类加载器，没有时用本类的类加载器
     *
     * @return ClassLoader
     */
    public static ClassLoader getDefaultClassLoader() {
        // Each null falls through to the next source: the context loader, then this class's
        // loader, then the system loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = CheckClassUtil.class.getClassLoader();
        }
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        return loader;
    }

    /**
     * 按类名获取类（会初始化），不存在时返回null
     *
     * @param name
     *            类全名
     * @return Class
     */
    public static Class<?> getClass(String name) {
        try {
            // Initialization runs static initializers; an ExceptionInInitializerError from them is
            // a LinkageError, so it also yields null.
            return Class.forName(name, true, getDefaultClassLoader());
        }
        catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * 按类名加载类（不初始化），不存在时返回null
     *
     * @param name
     *            类全名
     * @return Class
     */
    public static Class<?> loadClass(String name) {
        try {
            // Unlike getClass, this does not run static initializers.
            return getDefaultClassLoader().loadClass(name);
        }
        catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * 类是否存在
     *
     * @param name
     *            类全名
     * @return boolean
     */
    public static boolean isExistClass(String name) {
        // Only loading is checked, so a class whose static initializer would fail still counts as
        // existing.
        return loadClass(name) != null;
    }

    /**
     * 获取包及其子包下的全部类，包可以分布在多个class目录和jar包中
     *
     * @param packageName
     *            包名，如com.quaralia.check.model
     * @return Set
     */
    public static Set<Class<?>> getPackageClass(String packageName) {
        Set<Class<?>> classSet = new LinkedHashSet<Class<?>>();
        String packagePath = packageName.replace('.', '/');
        ClassLoader loader = getDefaultClassLoader();
        try {
            // getResources yields one URL per class path location holding the package, so a
            // package split across several folders and jars is gathered from all of them.
            Enumeration<URL> urls = loader.getResources(packagePath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                // File URLs are class directories; any other URL is opened and used only when the
                // connection is a JarURLConnection, otherwise it is skipped.
                if ("file".equals(url.getProtocol())) {
                    File folder = CheckSysFileUtil.createFile(url.getPath());
                    addFolderClass(classSet, folder, packageName, loader);
                }
                else {
                    URLConnection conn = url.openConnection();
                    if (conn instanceof JarURLConnection) {
                        addJarClass(classSet, ((JarURLConnection) conn).getJarFile(), packagePath, loader);
                    }
                }
            }
        }
        catch (IOException e) {
            // I/O failures become unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        return classSet;
    }

    private static void addFolderClass(Set<Class<?>> classSet, File folder, String packageName, ClassLoader loader) {
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a readable directory, so such a folder adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Subfolder names extend the package name, e.g. folder sub under com.q.model gives
                // com.q.model.sub.
                addFolderClass(classSet, file, packageName + "." + name, loader);
            }
            else if (name.endsWith(".class")) {
                // Strips the six-character .class suffix, e.g. Rule.class under com.q.model gives
                // com.q.model.Rule; nested classes such as Rule$1.class are included as well.
                addClass(classSet, packageName + "." + name.substring(0, name.length() - 6), loader);
            }
        }
    }

    private static void addJarClass(Set<Class<?>> classSet, JarFile jarFile, String packagePath, ClassLoader loader) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // The trailing slash keeps com/q/model from matching com/q/modelx, while entries in
            // subpackages still match; every entry of the jar is examined on each call.
            if (name.startsWith(packagePath + "/") && name.endsWith(".class")) {
                // Entry com/q/model/Rule.class becomes com.q.model.Rule.
                addClass(classSet, name.substring(0, name.length() - 6).replace('/', '.'), loader);
            }
        }
    }

    private static void addClass(Set<Class<?>> classSet, String className, ClassLoader loader) {
        try {
            // Loading without initialization keeps the scan free of static initializer side
            // effects; the LinkedHashSet keeps first-seen order and ignores the same Class reached
            // twice.
            classSet.add(Class.forName(className, false, loader));
        }
        catch (ClassNotFoundException | LinkageError e) {
            // 依赖缺失等无法加载的类跳过
        }
    }
}
