/*
 * Exposes a Druid connection pool as a plugin that is also a data source provider. start builds a
 * DruidDataSource from the stored connection settings and initializes it. getDataSource hands that
 * pool out, and stop closes it and clears the reference. Before start and after stop,
 * getDataSource returns null.
 */
package com.quaralia.check.plugin;

import com.alibaba.druid.pool.DruidDataSource;
import com.quaralia.check.db.record.IDataSourceProvider;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Druid 连接池插件
 */
public class DruidPlugin implements IPlugin, IDataSourceProvider {

    private final String url;

    private final String username;

    private final String password;

    /**
     * Left null by the three-argument constructor; start then sets neither the driver class nor
     * the database type on the pool.
     */
    private String driverClass;

    private String dbType;

    private DruidDataSource dataSource;

    /**
     * @param url      连接串
     * @param username 用户名
     * @param password 密码
     */
    public DruidPlugin(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * @param url         连接串
     * @param username    用户名
     * @param password    密码
     * @param driverClass 驱动类
     * @param dbType      数据库类型
     */
    public DruidPlugin(String url, String username, String password, String driverClass, String dbType) {
        this(url, username, password);
        this.driverClass = driverClass;
        this.dbType = dbType;
    }

    /**
     * 创建并初始化连接池，初始化失败时返回 false
     */
    @Override
    public boolean start() {
        DruidDataSource ds = new DruidDataSource();
        ds.setUrl(url);
        ds.setUsername(username);
        ds.setPassword(password);
        if (driverClass != null) {
            ds.setDriverClassName(driverClass);
        }
        if (dbType != null) {
            ds.setDbType(dbType);
        }
        // The field is assigned before init, so when init fails start returns false yet
        // getDataSource still returns this pool, which has not been initialized.
        dataSource = ds;
        try {
            ds.init();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 关闭连接池
     */
    @Override
    public boolean stop() {
        // The null check lets stop run before start or twice without error; clearing the field
        // makes getDataSource return null until the next start.
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        return true;
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }
}
