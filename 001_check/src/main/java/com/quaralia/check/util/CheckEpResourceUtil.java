/*
 * Thin reflective wrappers over the framework resource helper, which is looked up by class name on
 * every call. They list resources that match a pattern, check whether a path exists, and read a
 * resource's file name, stream or text. Resources are passed around as plain Object. Spring's
 * Resource class is loaded only to pick the helper's overload that takes a Resource, so a missing
 * Spring class raises ClassNotFoundException. Any failure inside the reflective call goes to
 * CheckReflectUtil and is not caught here.
 */
package com.quaralia.check.util;

import java.io.InputStream;
import java.util.Map;

/**
 * 读取ep的资源工具类
 * 
 */
public class CheckEpResourceUtil {

    public final static String EPRESOURCEUTILPATH = "com.quaralia.frame.componentization.EpResourceUtil";

    private final static String RESOURCEPATH = "org.springframework.core.io.Resource";

    /**
     * 
     * 功能描述:获取资源
     * @param url 
     * @return
     * Map<String,Resource>
     */
    public static Map<String, Object> getResourceList(String url) {
        // Unchecked cast of whatever the helper returns. CheckFileHashUtil reads its keys as
        // resource paths and its values as resources.
        return (Map<String, Object>) CheckReflectUtil.invokeStaticMethod(EPRESOURCEUTILPATH, "getAllResource",
                new Object[] { url });
    }

    /**
     * 
     * 功能描述:判断资源文件是否存在
     * @param path
     * @return
     * boolean
     */
    public static boolean resourceExist(String path) {
        // The result is cast to Boolean and then unboxed into the boolean return value.
        return (Boolean) CheckReflectUtil.invokeStaticMethod(EPRESOURCEUTILPATH, "resourceExist",
                new Object[] { path });

    }

    /**
     * 
     * 功能描述:获取文件名称
     * @param resource
     * @return
     * @throws ClassNotFoundException
     * String
     */
    public static String getResourceName(Object resource) throws ClassNotFoundException {
        // The explicit Resource parameter type makes the lookup match a method declared with
        // Resource, which an Object argument alone would not.
        return (String) CheckReflectUtil.invokeStaticMethod(EPRESOURCEUTILPATH, "getFileName",
                new Object[] { resource }, new Class[] { Class.forName(RESOURCEPATH) });
    }

    /**
     * 
     * 功能描述:获取文件内容
     * @param resource
     * @return
     * @throws ClassNotFoundException
     * String
     */
    public static String getResourceContent(Object resource) throws ClassNotFoundException {
        // The bytes are decoded with the platform's default charset, so non-ASCII text depends on
        // the JVM's encoding setting.
        return new String(CheckSysFileUtil.getContentFromInputStream(
                (InputStream) CheckReflectUtil.invokeStaticMethod(EPRESOURCEUTILPATH, "getInputStream",
                        new Object[] { resource }, new Class[] { Class.forName(RESOURCEPATH) })));
    }

    /**
     * 
     * 功能描述:获取输入流
     * @param resource
     * @return
     * @throws ClassNotFoundException
     * InputStream
     */
    public static InputStream getResourceInputStream(Object resource) throws ClassNotFoundException {
        return (InputStream) CheckReflectUtil.invokeStaticMethod(EPRESOURCEUTILPATH, "getInputStream",
                new Object[] { resource }, new Class[] { Class.forName(RESOURCEPATH) });
    }

}
