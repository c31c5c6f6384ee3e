/*
 * Holds one result row as an insertion-ordered map from column label to value. DbPro fills it
 * through getColumns, and get matches labels without regard to case, trying the exact spelling
 * first.
 */
package com.quaralia.check.db.record;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一行查询结果，列名取值时不区分大小写
 */
public class CheckRecord {

    private final Map<String, Object> columns = new LinkedHashMap<>();

    /**
     * 全部列，列名为查询结果中的列标签
     */
    public Map<String, Object> getColumns() {
        // Returns the live field rather than a copy, so a caller's puts change this record.
        return columns;
    }

    /**
     * 以给定的列替换当前的列，传入本记录自己的列时不变
     *
     * @param columnsMap 列名与值
     */
    public void setColumnsMap(Map<String, Object> columnsMap) {
        // Without this check, clear would empty the source before putAll copied from it, leaving
        // the record empty.
        if (columnsMap == columns) {
            return;
        }
        columns.clear();
        columns.putAll(columnsMap);
    }

    /**
     * 取列值，列名不区分大小写
     *
     * @param column 列名
     * @return 值，没有该列时为 null
     */
    public Object get(String column) {
        if (columns.containsKey(column)) {
            return columns.get(column);
        }
        for (Map.Entry<String, Object> entry : columns.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(column)) {
                return entry.getValue();
            }
        }
        // Also null when the column exists and holds SQL NULL; callers cannot tell the two cases
        // apart.
        return null;
    }

    /**
     * 取列值的字符串形式
     *
     * @param column 列名
     * @return 字符串，值为空时为 null
     */
    public String getStr(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }
}
