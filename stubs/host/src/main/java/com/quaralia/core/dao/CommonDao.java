/*
 * Stand-in for the host framework (not part of the tool): the data access object of the frame data
 * source, with the members the tool calls. Each call uses a connection of its own.
 */
package com.quaralia.core.dao;

import com.quaralia.database.jdbc.FrameJdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class CommonDao {

    public static CommonDao getInstance() {
        return new CommonDao();
    }

    /** The first column of the first row as an Integer, null when there is no row. */
    public Integer queryInt(String sql, Object... params) {
        List<Number> rows = FrameJdbc.query(sql, rs -> (Number) rs.getObject(1), params);
        return rows.isEmpty() || rows.get(0) == null ? null : rows.get(0).intValue();
    }

    /**
     * Runs a script whose statements are separated by lines holding only the delimiter (e.g. "GO");
     * lines starting with "--" are left out.
     */
    public void executeCommand(String script, String delimiter) {
        try (Connection conn = FrameJdbc.connect(); Statement statement = conn.createStatement()) {
            StringBuilder sql = new StringBuilder();
            for (String line : (script + "\n" + delimiter).split("\r?\n")) {
                if (line.trim().equals(delimiter)) {
                    if (sql.toString().trim().length() > 0) {
                        statement.execute(sql.toString());
                    }
                    sql.setLength(0);
                }
                else if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Nothing to release: no connection is kept between calls. */
    public void close() {
    }
}
