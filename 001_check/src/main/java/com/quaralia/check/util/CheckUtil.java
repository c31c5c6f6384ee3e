/*
 * Reads classpath resources through CheckClassUtil's default class loader, handing each stream to
 * CheckSysFileUtil.getContentFromInputStream, which reads it fully and closes it. A missing
 * resource gives null, because the loader returns a null stream and that null passes straight
 * through.
 */
package com.quaralia.check.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 类路径资源读取工具类，资源路径不以"/"开头，如support/check/resources/index.html
 */
public class CheckUtil {

    /**
     * 读取类路径资源的文本（UTF-8），不存在时返回null
     *
     * @param path
     *            资源路径
     * @return String
     */
    public static String readFromResource(String path) {
        byte[] content = readByteArrayFromResource(path);
        if (content == null) {
            return null;
        }
        return new String(content, StandardCharsets.UTF_8);
    }

    /**
     * 读取类路径资源的字节，不存在时返回null
     *
     * @param path
     *            资源路径
     * @return byte[]
     */
    public static byte[] readByteArrayFromResource(String path) {
        // Names go to ClassLoader.getResourceAsStream, which does not take a leading "/", so
        // "/a.json" is not found there.
        return CheckSysFileUtil
                .getContentFromInputStream(CheckClassUtil.getDefaultClassLoader().getResourceAsStream(path));
    }

    /**
     * 读取类路径上全部同名资源的文本（如多个jar包中的json/module-ext.json），一个也没有时返回null
     *
     * @param path
     *            资源路径
     * @return List
     */
    public static List<String> readListFromResource(String path) {
        List<String> list = new ArrayList<String>();
        try {
            // getResources yields every match across all classpath entries, each read in loader
            // order.
            Enumeration<URL> urls = CheckClassUtil.getDefaultClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                byte[] content = CheckSysFileUtil.getContentFromInputStream(urls.nextElement().openStream());
                // A resource whose read failed gives null and is skipped instead of adding an
                // empty entry.
                if (content != null) {
                    list.add(new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Null instead of an empty list tells callers that no copy was found at all.
        return list.isEmpty() ? null : list;
    }
}
