package com.quaralia.check.db.dialect;

/**
 * 默认数据库方言（MySQL、MariaDB 等）
 */
public class CheckDialect {

    /**
     * 默认主键名
     */
    public String getDefaultPrimaryKey() {
        return "id";
    }

    /**
     * 不返回数据行、只用于读取列信息的查询
     *
     * @param tableName 表名
     * @return SQL
     */
    public String forTableBuilderDoBuild(String tableName) {
        return "select * from `" + tableName + "` where 1 = 2";
    }
}
