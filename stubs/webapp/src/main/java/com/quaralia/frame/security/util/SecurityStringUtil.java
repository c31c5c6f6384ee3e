/*
 * Stand-in for the host application (not part of the tool): the web app's own copy of the security
 * jar's SecurityStringUtil, as projects keep a patched class in WEB-INF/classes; the class path then
 * holds this class twice.
 */
package com.quaralia.frame.security.util;

public class SecurityStringUtil {

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
