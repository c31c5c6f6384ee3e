/*
 * Checks whether the messages_waitsend table has an index on the targetuserid column, and returns
 * a warning string when it does not. The check runs only for frame versions that pass one of four
 * range tests, and only when the table exists. A query that lists the table's indexes is chosen by
 * database type, and every returned row is scanned for the column. The method returns true when
 * the rule does not apply or a matching index is found; otherwise it returns the HTML warning
 * text.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.service.SqlService;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息待发表索引缺失，targetuserid字段
 */
public class MessagesWaitsendIndexLack
{

    @CheckRule(checkId = "messagesWaitsendIndexLack", checkName = "[QA-T-KJ-2021-005]消息代发表缺失索引，性能问题", checkDetail = "", checkType = "framerectify"
            , firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object messagesWaitsendIndexLack() {
        // Any one of the four range checks enables the rule, and the last one passes false as its
        // second argument, unlike the others. If none of them holds, no database work is done and
        // the method returns true.
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.9+", true) || CheckJarInfoUtil
                .isInFrameCheckVersionRange("9.3.2+", true) || CheckJarInfoUtil
                .isInFrameCheckVersionRange("9.4.1+", true) || CheckJarInfoUtil
                .isInFrameCheckVersionRange("9.3.3-security+", false)) {
            // 需要检查的表名
            String tableName = "messages_waitsend";
            // 需要添加的索引字段
            String indexValue = "targetuserid";
            String dbName = CheckSqlUtil.getDataBaseName();
            // Starts as the failure message and is cleared once a matching index row is seen, so a
            // non-empty value after the scan means the index is missing.
            String res = "大数据量并发情况下，messages_waitsend表索引缺失，导致数据库产生死锁, 需要给messages_waitsend表添加targetuserid索引。详细问题<a " +
                    "href=\"https://docs.example" +
                    "/onlinedoc/knowledge/detail?rowguid=00000000-0000-0000-0000-000000000000" +
                    "\" target=\"_blank\">查看</a>。";
            List<CheckRecord> records = null;
            // 表存在时才检查索引
            if (SqlService.isTableExist(dbName, tableName)) {
                // Each branch fills records with index rows. The MySQL and SQL Server branches
                // list indexes by table name, while the Oracle branch and the final else, which
                // catches every other type, read user_ind_columns.
                if ("mysql".equalsIgnoreCase(dbName)) {
                    records = new ArrayList<>();
                    List<CheckRecord> list = Db.find("show index from " + tableName);
                    if (list != null && !list.isEmpty()) {
                        for (CheckRecord item : list) {
                            item.setColumnsMap(item.getColumns());
                            records.add(item);
                        }
                    }
                } else if ("sqlserver".equalsIgnoreCase(dbName)) {
                    records = CheckSqlUtil.find("EXEC sp_helpindex " + tableName);
                } else if ("oracle".equalsIgnoreCase(dbName)) {
                    records = CheckSqlUtil.find(
                            "select index_name, column_name from user_ind_columns where table_name= upper(?) order " +
                                    "by column_position", tableName.toLowerCase());
                } else {
                    String sql = "select column_name from user_ind_columns where lower(TABLE_NAME)= ?";
                    records = CheckSqlUtil.find(sql, tableName.toLowerCase());
                }
                // A row matches only when column_name or index_keys equals targetuserid as a
                // whole, ignoring case. For example, an index_keys value that lists targetuserid
                // together with a second column does not count.
                for (CheckRecord record : records) {
                    if (!indexValue.equalsIgnoreCase(record.getStr("column_name")) && !indexValue
                            .equalsIgnoreCase(record.getStr("index_keys"))) {
                        continue;
                    }
                    // 已存在索引，无需提示
                    res = "";
                }
                if (CheckStringUtil.isNotEmpty(res)) {
                    return res;
                }
            }
        }
        return true;
    }

}
