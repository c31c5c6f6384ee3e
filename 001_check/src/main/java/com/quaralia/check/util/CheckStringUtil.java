/*
 * Null-safe string helpers built around one emptiness test, isEmpty, which also covers
 * collections, maps and arrays; isNum and isNotEmpty reuse it.
 */
package com.quaralia.check.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 字符串相关的公共工具类
 */
public class CheckStringUtil {

    /**
     * 判断对象是否为空：null、长度为0的字符串、空集合、空Map、长度为0的数组（不去除空格）
     *
     * @param obj
     *            对象
     * @return boolean
     */
    public static boolean isEmpty(Object obj) {
        // Anything else, including a string of spaces " ", counts as not empty.
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Array.getLength handles primitive arrays as well, so new int[0] is empty.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    /**
     * 判断对象是否不为空
     *
     * @param obj
     *            对象
     * @return boolean
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 转小写，null时返回null
     *
     * @param str
     *            字符串
     * @return String
     */
    public static String toLowerCase(String str) {
        if (str == null) {
            return null;
        }
        // No Locale is given, so the result follows the JVM default locale.
        return str.toLowerCase();
    }

    /**
     * 取出字符串中的全部数字，没有时返回""
     *
     * @param str
     *            字符串
     * @return String
     */
    public static String getNum(String str) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Only ASCII digits are kept, so "a1-b2" gives "12" and full-width digits are
                // dropped.
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 是否为纯数字（非空，仅含0-9）
     *
     * @param str
     *            字符串
     * @return boolean
     */
    public static boolean isNum(String str) {
        // The empty check also makes null and "" return false before the loop, and a sign makes
        // "-1" false.
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 用","连接字符串数组，如{"a","b"}得到"a,b"
     *
     * @param arr
     *            字符串数组
     * @return String
     */
    public static String join(String[] arr) {
        // A null element appears as "null", so {"a", null} gives "a,null".
        return String.join(",", arr);
    }
}
