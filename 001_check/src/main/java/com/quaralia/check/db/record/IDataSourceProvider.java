/*
 * Interface for anything that hands out a JDBC DataSource through one getter.
 */
package com.quaralia.check.db.record;

import javax.sql.DataSource;

/**
 * 表记录数 数据库连接提供者
 * 
 * 
 */
public interface IDataSourceProvider
{
    public DataSource getDataSource();

}
