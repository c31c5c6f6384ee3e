/*
 * Stand-in for the host framework (not part of the tool): string helper the extension compiles against.
 */
package com.quaralia.core.utils.string;

import java.util.Locale;

public class StringUtil {

    public static String toLowerCase(String str) {
        return str == null ? null : str.toLowerCase(Locale.ROOT);
    }

    public static String toUpperCase(String str) {
        return str == null ? null : str.toUpperCase(Locale.ROOT);
    }
}
