/*
 * Runs SQL against one data source configuration, opening a connection per call and handing it
 * back through config.close in finally. find turns rows into CheckRecords keyed by column label,
 * while query returns bare values. queryFirst, queryStr, queryInt and queryLong all build on query
 * and take its first row. update runs statements that return a count. Every SQLException is
 * wrapped in RuntimeException.
 */
package com.quaralia.check.db.record;

import com.quaralia.check.db.CheckDataSourceConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 在一个数据源配置上执行 SQL。SQL 出错时抛出 RuntimeException。
 */
public class DbPro {

    private final CheckDataSourceConfig config;

    /**
     * 使用主配置
     */
    public DbPro() {
        // Resolves the main configuration once, at construction; later registrations do not affect
        // this instance.
        this(DbKit.getConfig());
    }

    /**
     * Package-private, so only classes in this package, such as CheckModel, can choose a
     * configuration other than the main one.
     */
    DbPro(CheckDataSourceConfig config) {
        if (config == null) {
            throw new IllegalStateException("数据源未初始化");
        }
        this.config = config;
    }

    public CheckDataSourceConfig getDataSourceConfig() {
        return config;
    }

    /**
     * 查询记录，列名取列标签
     *
     * @param sql   SQL
     * @param paras 参数
     * @return 记录列表
     */
    public List<CheckRecord> find(String sql, Object... paras) {
        List<CheckRecord> result = new ArrayList<>();
        // Declared outside the try so finally can hand the connection back even when preparing the
        // statement fails; config.close receives null if getConnection itself threw.
        Connection conn = null;
        try {
            conn = config.getDataSource().getConnection();
            // try-with-resources closes the result set and then the statement, both before finally
            // releases the connection.
            try (PreparedStatement pst = prepare(conn, sql, paras); ResultSet rs = pst.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                int count = meta.getColumnCount();
                while (rs.next()) {
                    CheckRecord record = new CheckRecord();
                    for (int i = 1; i <= count; i++) {
                        // Labels honor SQL aliases; two columns with the same label collapse into
                        // one entry, and the later value wins.
                        record.getColumns().put(meta.getColumnLabel(i), readValue(rs, meta, i));
                    }
                    result.add(record);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            config.close(conn);
        }
        return result;
    }

    /**
     * 查询数据：只有一列时每行为该列的值，多列时每行为 Object[]
     *
     * @param sql   SQL
     * @param paras 参数
     * @return 数据列表
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> query(String sql, Object... paras) {
        List<T> result = new ArrayList<>();
        Connection conn = null;
        try {
            conn = config.getDataSource().getConnection();
            try (PreparedStatement pst = prepare(conn, sql, paras); ResultSet rs = pst.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                int count = meta.getColumnCount();
                while (rs.next()) {
                    // A single column gives bare values, so "select count(*) ..." yields a list of
                    // counts, not of one-element arrays.
                    if (count == 1) {
                        result.add((T) readValue(rs, meta, 1));
                    } else {
                        Object[] row = new Object[count];
                        for (int i = 1; i <= count; i++) {
                            // JDBC columns are 1-based while the array is 0-based.
                            row[i - 1] = readValue(rs, meta, i);
                        }
                        result.add((T) row);
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            config.close(conn);
        }
        return result;
    }

    /**
     * 查询第一行数据，没有数据时为 null
     */
    public <T> T queryFirst(String sql, Object... paras) {
        List<T> list = query(sql, paras);
        // query still reads and keeps every row before the first one is taken.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 查询第一行第一列的字符串
     */
    public String queryStr(String sql, Object... paras) {
        // Null both when there are no rows and when the first value is SQL NULL.
        Object value = queryFirst(sql, paras);
        return value == null ? null : value.toString();
    }

    /**
     * 查询第一行第一列的整数
     */
    public Integer queryInt(String sql, Object... paras) {
        Object value = queryFirst(sql, paras);
        if (value == null) {
            return null;
        }
        // Number values are narrowed, so a BigDecimal 7.9 gives 7; any other value is parsed from
        // trimmed text and throws NumberFormatException when it is not an integer.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.valueOf(value.toString().trim());
    }

    /**
     * 查询第一行第一列的长整数
     */
    public Long queryLong(String sql, Object... paras) {
        Object value = queryFirst(sql, paras);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // Narrowed like queryInt, so a BigDecimal 7.9 gives 7.
            return ((Number) value).longValue();
        }
        return Long.valueOf(value.toString().trim());
    }

    /**
     * 执行 INSERT、UPDATE、DELETE 或 DDL 语句
     *
     * @return 影响行数
     */
    public int update(String sql, Object... paras) {
        Connection conn = null;
        try {
            conn = config.getDataSource().getConnection();
            try (PreparedStatement pst = prepare(conn, sql, paras)) {
                // Per JDBC, this returns the affected row count for DML and 0 for statements that
                // return nothing, such as DDL.
                return pst.executeUpdate();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            config.close(conn);
        }
    }

    private PreparedStatement prepare(Connection conn, String sql, Object[] paras) throws SQLException {
        PreparedStatement pst = conn.prepareStatement(sql);
        if (paras != null) {
            // Binds by position, paras[0] to the first ?; an explicit null array binds nothing.
            for (int i = 0; i < paras.length; i++) {
                pst.setObject(i + 1, paras[i]);
            }
        }
        return pst;
    }

    /**
     * CLOB 读为字符串、BLOB 读为字节数组，连接关闭后仍可使用
     */
    private Object readValue(ResultSet rs, ResultSetMetaData meta, int i) throws SQLException {
        int type = meta.getColumnType(i);
        if (type == Types.CLOB || type == Types.NCLOB) {
            // NCLOB columns are read through getString as well.
            return rs.getString(i);
        }
        if (type == Types.BLOB) {
            // The whole BLOB is loaded into memory as one array.
            return rs.getBytes(i);
        }
        // Every other type keeps the driver's default mapping from getObject.
        return rs.getObject(i);
    }
}
