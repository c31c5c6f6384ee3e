/*
 * Bean holding a table's guid, display name, physical SQL name and two integer attributes, each
 * exposed through plain accessors.
 */
package com.quaralia.check.model;

/**
 * 框架表基本信息（从框架TableBasicInfo对象复制而来）
 */
public class CheckTableBasicInfo {

    private String tableGuid;

    /**
     * 表中文名
     */
    private String tableName;

    /**
     * 数据库物理表名
     */
    private String sqlTableName;

    /**
     * Boxed, so it stays null until set.
     */
    private Integer tableType;

    /**
     * Boxed like tableType, so it is null when never set.
     */
    private Integer tableID;

    public String getTableGuid() {
        return tableGuid;
    }

    public void setTableGuid(String tableGuid) {
        this.tableGuid = tableGuid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSqlTableName() {
        return sqlTableName;
    }

    public void setSqlTableName(String sqlTableName) {
        this.sqlTableName = sqlTableName;
    }

    public Integer getTableType() {
        return tableType;
    }

    public void setTableType(Integer tableType) {
        this.tableType = tableType;
    }

    public Integer getTableID() {
        return tableID;
    }

    public void setTableID(Integer tableID) {
        this.tableID = tableID;
    }
}
