/*
 * Stand-in for the host framework (not part of the tool): a table the frame's database design
 * describes (a row of table_basicinfo).
 */
package com.quaralia.basic.bizlogic.mis.tableinfo.service;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableBasicInfo {

    private final String tableGuid;

    private final String tableName;

    private final String sqlTableName;

    private final Integer tableType;

    private final Integer tableID;

    public TableBasicInfo(ResultSet rs) throws SQLException {
        tableGuid = rs.getString("tableguid");
        tableName = rs.getString("tablename");
        sqlTableName = rs.getString("sqltablename");
        tableType = rs.getObject("tabletype", Integer.class);
        tableID = rs.getObject("tableid", Integer.class);
    }

    public String getTableGuid() {
        return tableGuid;
    }

    /** 表中文名 */
    public String getTableName() {
        return tableName;
    }

    /** 数据库物理表名 */
    public String getSqlTableName() {
        return sqlTableName;
    }

    public Integer getTableType() {
        return tableType;
    }

    public Integer getTableID() {
        return tableID;
    }
}
