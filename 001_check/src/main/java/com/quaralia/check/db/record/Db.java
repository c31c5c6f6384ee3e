/*
 * Static shortcuts that each build a new DbPro on the main configuration and delegate to it. Every
 * call therefore looks up the current main configuration again.
 */
package com.quaralia.check.db.record;

import java.util.List;

/**
 * 在主数据源配置上执行 SQL 的静态入口，见 {@link DbPro}
 */
public class Db {

    private Db() {
    }

    /**
     * 主配置上的 DbPro
     */
    public static DbPro use() {
        // Returns a new instance per call; throws IllegalStateException when DbKit has no main
        // configuration yet.
        return new DbPro();
    }

    public static List<CheckRecord> find(String sql, Object... paras) {
        return use().find(sql, paras);
    }

    public static <T> List<T> query(String sql, Object... paras) {
        return use().query(sql, paras);
    }

    public static <T> T queryFirst(String sql, Object... paras) {
        return use().queryFirst(sql, paras);
    }

    public static String queryStr(String sql, Object... paras) {
        return use().queryStr(sql, paras);
    }

    public static Integer queryInt(String sql, Object... paras) {
        return use().queryInt(sql, paras);
    }

    public static Long queryLong(String sql, Object... paras) {
        return use().queryLong(sql, paras);
    }

    public static int update(String sql, Object... paras) {
        return use().update(sql, paras);
    }
}
