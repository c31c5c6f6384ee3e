/*
 * Stand-in for the host framework (not part of the tool): plain JDBC on the frame data source of
 * jdbc.properties, shared by the stand-in services that read the stand-in database.
 */
package com.quaralia.database.jdbc;

import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class FrameJdbc {

    /** Builds one object from the current row. */
    public interface RowMapper<T> {
        T map(ResultSet rs) throws SQLException;
    }

    private FrameJdbc() {
    }

    /** A new connection to the frame data source. */
    public static Connection connect() throws SQLException {
        DataSourceConfig ds = DataSourceFactory.getFrameDs();
        return DriverManager.getConnection(ds.getUrl(), ds.getUsername(), ds.getPassword());
    }

    /** The rows of a query with positional parameters, each mapped to an object. */
    public static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
        try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<T> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(mapper.map(rs));
                }
            }
            return rows;
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs an insert, update, delete or DDL statement with positional parameters; the rows changed. */
    public static int update(String sql, Object... params) {
        try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
