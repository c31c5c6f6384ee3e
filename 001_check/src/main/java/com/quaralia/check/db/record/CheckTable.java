/*
 * Describes one table: its name, a primary key that may start null and be filled in later, the
 * entity class it maps to, and an insertion-ordered map from column name to Java type.
 */
package com.quaralia.check.db.record;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表信息：表名、主键、实体类与各列的 Java 类型
 */
@SuppressWarnings("rawtypes")
public class CheckTable {

    private final String name;

    /**
     * Not final because it can start null and be set later through setPrimaryKey.
     */
    private String primaryKey;

    private final Class<? extends CheckModel> modelClass;

    /**
     * Keys are case-sensitive; setting the same column name again replaces its type but keeps its
     * original position.
     */
    private final Map<String, Class<?>> columnTypeMap = new LinkedHashMap<>();

    /**
     * @param name       表名
     * @param primaryKey 主键，为空时由方言给出默认主键
     * @param modelClass 实体类
     */
    public CheckTable(String name, String primaryKey, Class<? extends CheckModel> modelClass) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.modelClass = modelClass;
    }

    public CheckTable(String name, Class<? extends CheckModel> modelClass) {
        // Leaves the primary key null.
        this(name, null, modelClass);
    }

    public String getName() {
        return name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Class<? extends CheckModel> getModelClass() {
        return modelClass;
    }

    /**
     * 设置列的 Java 类型
     *
     * @param columnName 列名
     * @param type       Java 类型
     */
    public void setColumnType(String columnName, Class<?> type) {
        columnTypeMap.put(columnName, type);
    }
}
