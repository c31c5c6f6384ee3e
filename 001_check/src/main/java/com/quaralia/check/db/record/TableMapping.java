/*
 * Single shared registry that maps each entity class to its CheckTable, held in a
 * ConcurrentHashMap.
 */
package com.quaralia.check.db.record;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体类与表的映射
 */
public class TableMapping {

    private static final TableMapping ME = new TableMapping();

    private final Map<Class<?>, CheckTable> tableMap = new ConcurrentHashMap<>();

    private TableMapping() {
    }

    public static TableMapping me() {
        return ME;
    }

    /**
     * 登记表，按实体类覆盖
     *
     * @param table 表
     */
    public void putTable(CheckTable table) {
        // A table whose model class is already present replaces the earlier entry; a null model
        // class throws NullPointerException.
        tableMap.put(table.getModelClass(), table);
    }
}
