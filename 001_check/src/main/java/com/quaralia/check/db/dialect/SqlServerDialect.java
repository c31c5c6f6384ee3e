/*
 * Builds a SQL Server query that reads a table's columns but returns no rows.
 */
package com.quaralia.check.db.dialect;

/**
 * SQL Server 数据库方言
 */
public class SqlServerDialect extends CheckDialect {

    @Override
    public String forTableBuilderDoBuild(String tableName) {
        return "select * from " + tableName + " where 1 = 2";
    }
}
