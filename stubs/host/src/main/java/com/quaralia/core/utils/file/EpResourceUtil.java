/*
 * Stand-in for the host framework (not part of the tool): class-path resources by Ant-style pattern,
 * through Spring's resource resolver.
 */
package com.quaralia.core.utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class EpResourceUtil {

    /** Files and folders on every class-path root matching the pattern, e.g. "script/*". */
    public static List<Resource> getAllResourceList(String pattern) throws IOException {
        return Arrays.asList(new PathMatchingResourcePatternResolver(EpResourceUtil.class.getClassLoader())
                .getResources("classpath*:" + pattern));
    }

    public static String getFileName(Resource resource) {
        return resource.getFilename();
    }

    public static InputStream getInputStream(Resource resource) throws IOException {
        return resource.getInputStream();
    }
}
