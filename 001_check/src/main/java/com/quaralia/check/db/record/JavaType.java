/*
 * Maps fully qualified Java class names to Class objects for a fixed set of column value types;
 * getType returns null for any name outside that set.
 */
package com.quaralia.check.db.record;

import java.util.HashMap;
import java.util.Map;

/**
 * JDBC 列的 Java 类名与 Java 类型的对应
 */
public class JavaType {

    /**
     * Filled in the constructor and never changed afterwards, so every instance holds the same
     * eighteen entries.
     */
    private final Map<String, Class<?>> typeMap = new HashMap<>();

    public JavaType() {
        put(String.class);
        put(Integer.class);
        put(Long.class);
        put(Short.class);
        put(Byte.class);
        put(Boolean.class);
        put(Float.class);
        put(Double.class);
        put(java.math.BigDecimal.class);
        put(java.math.BigInteger.class);
        put(java.sql.Date.class);
        put(java.sql.Time.class);
        put(java.sql.Timestamp.class);
        put(java.util.Date.class);
        put(java.time.LocalDate.class);
        put(java.time.LocalTime.class);
        put(java.time.LocalDateTime.class);
        put(byte[].class);
    }

    private void put(Class<?> type) {
        // Keys come from Class.getName, so arrays use the binary form: byte[] is stored under
        // "[B", not "byte[]"; java.sql.Date and java.util.Date get separate keys.
        typeMap.put(type.getName(), type);
    }

    /**
     * 按 Java 类名取类型
     *
     * @param javaClassName 类名，如 java.lang.String、[B
     * @return 类型，未知时为 null
     */
    public Class<?> getType(String javaClassName) {
        return typeMap.get(javaClassName);
    }
}
