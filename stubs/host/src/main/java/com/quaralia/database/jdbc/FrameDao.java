/*
 * Helper of the host stand-ins (not a host class the tool calls by name): runs SQL with parameters on
 * the frame data source of jdbc.properties over plain JDBC, one connection per instance until close().
 */
package com.quaralia.database.jdbc;

import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

public class FrameDao implements AutoCloseable {

    private Connection connection;

    /** Rows of a query, column labels in lower case. */
    public List<Map<String, Object>> find(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Runs an insert, update, delete or DDL statement; the number of rows changed. */
    public int execute(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** The database type of the frame data source, e.g. "mysql". */
    public String getDatabaseType() {
        return DataSourceFactory.getFrameDs().getDatabase();
    }

    @Override
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            }
            catch (SQLException e) {
                // nothing left to release
            }
            connection = null;
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /** The web app's own JDBC driver for the URL, found through its class loader. */
    private Connection connection() throws SQLException {
        if (connection == null) {
            DataSourceConfig ds = DataSourceFactory.getFrameDs();
            Properties info = new Properties();
            info.setProperty("user", ds.getUsername());
            info.setProperty("password", ds.getPassword());
            for (Driver driver : ServiceLoader.load(Driver.class, FrameDao.class.getClassLoader())) {
                if (driver.acceptsURL(ds.getUrl())) {
                    connection = driver.connect(ds.getUrl(), info);
                    break;
                }
            }
            if (connection == null) {
                throw new SQLException("no JDBC driver for " + ds.getUrl());
            }
        }
        return connection;
    }
}
