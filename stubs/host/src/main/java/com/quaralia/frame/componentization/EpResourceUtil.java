/*
 * Stand-in for the host framework (not part of the tool): the componentized frame's web resources,
 * by their path in the web app. The stand-in web app keeps them all in its own folder (the one
 * holding WEB-INF).
 */
package com.quaralia.frame.componentization;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class EpResourceUtil {

    /** The resources matching an Ant-style pattern (e.g. every .html file), by path ("frame/a.html"). */
    public static Map<String, Resource> getAllResource(String pattern) throws IOException {
        String root = webRoot().getCanonicalPath() + File.separator;
        Map<String, Resource> resources = new TreeMap<>();
        for (Resource resource : new PathMatchingResourcePatternResolver().getResources("file:" + root + pattern)) {
            resources.put(resource.getFile().getCanonicalPath().substring(root.length()).replace('\\', '/'), resource);
        }
        return resources;
    }

    /** Whether the web app holds that path, e.g. "/frame/a.html". */
    public static boolean resourceExist(String path) {
        return new File(webRoot(), path).exists();
    }

    public static String getFileName(Resource resource) {
        return resource.getFilename();
    }

    public static InputStream getInputStream(Resource resource) throws IOException {
        return resource.getInputStream();
    }

    /** WEB-INF/classes is the class path root; the web app's folder is two levels up. */
    private static File webRoot() {
        try {
            return new File(URLDecoder.decode(EpResourceUtil.class.getClassLoader().getResource("").getPath(), "UTF-8"))
                    .getParentFile().getParentFile();
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
