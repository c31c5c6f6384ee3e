/*
 * Stand-in for the host application (not part of the tool): the web app's own copy of the frame jar's
 * StringUtil, as projects keep a patched class in WEB-INF/classes; the class path then holds this
 * class twice.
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
