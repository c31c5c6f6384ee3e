/*
 * Stand-in for the host framework (not part of the tool): string helper of the security jar.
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
