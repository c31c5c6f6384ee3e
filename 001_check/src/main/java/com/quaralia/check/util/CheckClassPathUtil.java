/*
 * Derives deployment locations from the class path root: the web application directory two levels
 * above it, and that directory's name. It also passes properties lookups through to CheckFileUtil.
 */
package com.quaralia.check.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 类路径及部署路径相关的公共工具类
 */
public class CheckClassPathUtil {

    /**
     * 读取类路径上&lt;bundle&gt;.properties的配置值，去除首尾空格，不存在时返回""
     *
     * @param bundle
     *            配置文件名（不含.properties）
     * @param key
     *            配置项
     * @return String
     */
    public static String getConfigValue(String bundle, String key) {
        return CheckFileUtil.getConfigValue(bundle, key);
    }

    /**
     * 获取部署的web应用根目录（WEB-INF所在目录），以"/"分隔并以"/"结尾，如/opt/tomcat/webapps/app/
     *
     * @return String
     */
    public static String getDeployWarPath() {
        // 类路径根目录为WEB-INF/classes/，向上两级即为应用根目录
        String path = CheckClassPathUtil.class.getResource("/").getPath();
        try {
            // Plus signs are escaped first so URLDecoder keeps a literal + in a directory name
            // instead of turning it into a space; %20 and other escapes are still decoded.
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8总是支持
        }
        path = path.replace('\\', '/');
        // Trace: /opt/t/app/WEB-INF/classes/ loses its trailing slash, the first cut leaves
        // /opt/t/app/WEB-INF, and the second returns /opt/t/app/ with the slash kept.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        path = path.substring(0, path.lastIndexOf('/'));
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /**
     * 获取应用上下文名称，即应用根目录的目录名
     *
     * @return String
     */
    public static String getWebContext() {
        String path = getDeployWarPath();
        // Drops the trailing slash and keeps the last segment, e.g. /opt/t/app/ gives app.
        path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
