/*
 * Oracle variant of the dialect, with an uppercase ID key and an unquoted, row-free column probe
 * using rownum.
 */
package com.quaralia.check.db.dialect;

/**
 * Oracle 数据库方言
 */
public class OracleDialect extends CheckDialect {

    @Override
    public String getDefaultPrimaryKey() {
        return "ID";
    }

    @Override
    public String forTableBuilderDoBuild(String tableName) {
        return "select * from " + tableName + " where rownum < 1";
    }
}
