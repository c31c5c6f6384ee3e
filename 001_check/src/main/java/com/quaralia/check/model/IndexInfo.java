/*
 * Bean describing an index read from a script: its type, its key columns, its name and the SQL
 * that creates it.
 */
package com.quaralia.check.model;

import java.util.Set;

/**
 * 脚本索引信息实体
 */
public class IndexInfo {

    /**
     * 索引类型，如 primary、index
     */
    private String indexType;

    /**
     * 索引字段（小写）
     */
    private Set<String> indexKeys;

    /**
     * 索引名称
     */
    private String indexName;

    /**
     * 创建索引的sql
     */
    private String sql;

    /**
     * Leaves every field null until it is set.
     */
    public IndexInfo() {
    }

    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    public Set<String> getIndexKeys() {
        return indexKeys;
    }

    /**
     * Stores the given set itself and does not lowercase it, so callers must supply lowercase
     * keys.
     */
    public void setIndexKeys(Set<String> indexKeys) {
        this.indexKeys = indexKeys;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
