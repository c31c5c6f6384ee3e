/*
 * Renders liquibase change sets as SQL text for one database type. The type string picks a
 * liquibase Database object, and each change's statements pass through SqlGeneratorFactory. Every
 * generated Sql is appended in change-set, change and statement order.
 */
package com.quaralia.check.util;

import com.quaralia.check.db.liquibase.extend.Dmdatabase;

import java.util.List;

import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.MySQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

/**
 * 用 liquibase 把变更集生成指定数据库的 SQL
 */
public class CheckGenerateSqlUtil {

    private CheckGenerateSqlUtil() {
    }

    /**
     * 生成变更集中每个变更的 SQL，每条语句以 ";\r\n" 结尾
     *
     * @param changeSetList 变更集
     * @param dbtype        数据库类型：mysql、oracle、sqlserver（mssql）、dm
     * @return SQL
     */
    public static String toSql(List<ChangeSet> changeSetList, String dbtype) {
        // The database is chosen once before the loops, so an unsupported type throws before any
        // SQL is built.
        Database database = getDatabase(dbtype);
        StringBuilder builder = new StringBuilder();
        for (ChangeSet changeSet : changeSetList) {
            for (Change change : changeSet.getChanges()) {
                // One change can yield several statements and one statement several Sql objects;
                // each gets its own terminator, e.g. a change producing two statements adds two
                // pieces each ending in ;\r\n.
                for (SqlStatement statement : change.generateStatements(database)) {
                    for (Sql sql : SqlGeneratorFactory.getInstance().generateSql(statement, database)) {
                        builder.append(sql.toSql()).append(";\r\n");
                    }
                }
            }
        }
        return builder.toString();
    }

    private static Database getDatabase(String dbtype) {
        // Lower-casing first makes matching ignore case, e.g. SQLServer selects MSSQLDatabase.
        String type = CheckStringUtil.toLowerCase(dbtype);
        if ("mysql".equals(type)) {
            return new MySQLDatabase();
        }
        if ("oracle".equals(type)) {
            return new OracleDatabase();
        }
        if ("sqlserver".equals(type) || "mssql".equals(type)) {
            return new MSSQLDatabase();
        }
        if ("dm".equals(type)) {
            return new Dmdatabase();
        }
        // Any other name, including an empty one, is rejected.
        throw new IllegalArgumentException("不支持的数据库类型：" + dbtype);
    }
}
