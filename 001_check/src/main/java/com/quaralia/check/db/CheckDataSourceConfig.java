/*
 * Bundles a named DataSource with the SQL dialect used to build queries for it, and closes
 * connections taken from it. The data source can be supplied after construction. The dialect is
 * created lazily as the base CheckDialect unless a specific one, such as OracleDialect, is set
 * first.
 */
package com.quaralia.check.db;

import com.quaralia.check.db.dialect.CheckDialect;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据源配置：名称、数据源与数据库方言
 */
public class CheckDataSourceConfig {

    private final String name;

    private DataSource dataSource;

    private CheckDialect checkDialect;

    /**
     * @param name       配置名
     * @param dataSource 数据源，可为空，稍后设置
     */
    public CheckDataSourceConfig(String name, DataSource dataSource) {
        this.name = name;
        this.dataSource = dataSource;
    }

    /**
     * 配置名
     */
    public String getName() {
        return name;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 数据库方言，未设置时为默认方言
     */
    public CheckDialect getCheckDialect() {
        if (checkDialect == null) {
            // Once created, the default dialect is kept; a later setCheckDialect replaces it.
            checkDialect = new CheckDialect();
        }
        return checkDialect;
    }

    public void setCheckDialect(CheckDialect checkDialect) {
        this.checkDialect = checkDialect;
    }

    /**
     * 关闭连接，连接为空时不处理
     *
     * @param connection 连接
     */
    public void close(Connection connection) {
        if (connection == null) {
            // Ignoring null lets callers close in a finally block even when obtaining the
            // connection failed.
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            // Close failures are printed rather than thrown, so the caller never sees them.
            e.printStackTrace();
        }
    }
}
