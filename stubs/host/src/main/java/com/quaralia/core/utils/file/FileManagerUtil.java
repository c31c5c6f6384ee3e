/*
 * Stand-in for the host framework (not part of the tool): file helper the extension compiles against.
 */
package com.quaralia.core.utils.file;

import java.io.File;

public class FileManagerUtil {

    public static File createFile(String path) {
        return new File(path);
    }
}
