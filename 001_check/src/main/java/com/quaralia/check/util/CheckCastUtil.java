/*
 * Converts a value to a simple target type by parsing its toString() form. isPrimitive decides
 * which types are accepted, and primitiveNull supplies the value used for empty input.
 */
package com.quaralia.check.util;

/**
 * 数据类型转换
 * 
 *
 */
public class CheckCastUtil {
    
    /**
     * 类型转换
     * @param type
     * @param value
     * @return
     */
    public static Object convert(Class<?> type , Object value) {
        // Any type outside isPrimitive's list, such as a Date or a List, throws a RuntimeException
        // instead of returning.
        if(isPrimitive(type)) {
            if(CheckStringUtil.isEmpty(value)) {
                // Empty input gives 0 or false for numeric and boolean primitives, (short) 0 or
                // (byte) 0 for those two, and null for wrappers, String and char.
                return primitiveNull(type);
            }
            if(type.equals(int.class) || type.equals(Integer.class)) {
                // For example "12" gives 12, while "1.5" or " 12" throws NumberFormatException,
                // which is not caught here.
                return Integer.parseInt(value.toString());
            }
            if(type.equals(String.class)) {
                return value;
            }
            if(type.equals(Double.class) || type.equals(double.class)) {
                return Double.parseDouble(value.toString());
            }
            if(type.equals(Float.class) || type.equals(float.class)) {
                return Float.parseFloat(value.toString());
            }
            if(type.equals(Long.class) || type.equals(long.class)) {
                return Long.parseLong(value.toString());
            }
            if(type.equals(Boolean.class) || type.equals(boolean.class)) {
                // parseBoolean returns true only for "true" in any letter case, so "yes" or "1"
                // becomes false.
                return Boolean.parseBoolean(value.toString());
            }
            if(type.equals(Short.class) || type.equals(short.class)) {
                return Short.parseShort(value.toString());
            }
            if(type.equals(Byte.class) || type.equals(byte.class)) {
                return Byte.parseByte(value.toString());
            }
            // char and Character reach this line and return the value unchanged, without any
            // conversion.
            return value;
        }
        throw new RuntimeException("暂时不支持非原生");
    }
    
    /**
     * 原生类型为空时，返回对应的默认值
     * @param type
     * @return
     */
    public static Object primitiveNull(Class<?> type) {
        if(type.equals(short.class)) {
            return (short) 0;
        }
        if(type.equals(byte.class)) {
            return (byte) 0;
        }
        if(type.equals(int.class) || type.equals(double.class) || type.equals(long.class) || type.equals(float.class)) {
            // An Integer 0, which widens to long, float and double when it is passed or assigned.
            return 0;
        }
        if(type.equals(boolean.class)) {
            return false;
        }
        return null;
    }
    
    /**
     * 是否是原生
     * @param type
     * @return
     */
    public static boolean isPrimitive(Class<?> type) {
        // "Primitive" here also covers every wrapper type and String, meaning the simple value
        // types that convert can handle.
        return type == boolean.class || type == Boolean.class || type == double.class || type == Double.class
                || type == float.class || type == Float.class || type == short.class || type == Short.class
                || type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == String.class || type == byte.class || type == Byte.class || type == char.class
                || type == Character.class;
    }
    
}
