/*
 * Reports whether the messages_user table carries the UQ_MESSAGES_USER index. It lists the table's
 * indexes with a query suited to the database type and compares names without regard to case. A
 * missing table or a found index returns true. A table without the index returns the failure
 * message as a String instead of false.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.service.SqlService;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessagesUserIndex {


    /**
     * checkKeyCode=messagesUserIndex
     * checkDesc=[QA-T-KJ-2020-002]移动端顶部消息推送错乱优化整改
     * checkImportance=
     * checkRemark=
     * checkMenu=
     * checkType=framerectify
     * checkFirstMenu=整改检测
     * checkSecondMenu=框架共性整改
     * checkParam1=
     * checkParam2=
     * checkParam3=
     * checkResult=
     */
    @CheckRule(checkId = "messagesUserIndex", checkName = "[QA-T-KJ-2020-002]移动端顶部消息推送错乱优化整改", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object messagesUserIndex() {

        // 检测表
        String tableName = "messages_user";
        // 检测索引
        String indexName = "UQ_MESSAGES_USER";

        //实例化数据库名
        String dbName = CheckSqlUtil.getDataBaseName();
        // Starts as the failure message, which includes an HTML link to the rectification notes,
        // and is cleared once the index is seen, so an empty value means the index was found.
        String res = "当前库 messages_user表缺失userid和channelid组合唯一索引UQ_MESSAGES_USER，表中可能会存在重复数据，请检查。整改详情查看<a href=\"https://docs.vendor.example/onlinedoc/rest/d/vuABru\" target=\"_blank\">查看</a>。";
        //实例化查询结果集
        List<CheckRecord> records = null;

        // 判断表是否存在
        if (SqlService.isTableExist(dbName, tableName)) {

            // The value from getDataBaseName is compared here with database type names, and it
            // picks the query dialect.
            if ("mysql".equalsIgnoreCase(dbName)) {

                records = new ArrayList<>();
                // MySQL rows name the index in key_name. Each row has setColumnsMap applied to its
                // own columns before it is kept.
                List<CheckRecord> list = Db.find("show index from " + tableName);

                if (list != null && !list.isEmpty()) {
                    // 遍历查询结果
                    for (CheckRecord item : list) {
                        item.setColumnsMap(item.getColumns());
                        records.add(item);
                    }
                }
            }
            // 判断数据库类型
            else if ("sqlserver".equalsIgnoreCase(dbName)) {
                records = CheckSqlUtil.find("EXEC sp_helpindex " + tableName);
            }
            else if("oracle".equalsIgnoreCase(dbName)) {
                // Oracle stores names in upper case, hence upper(?). This query yields one row per
                // indexed column, so the index can match more than once, which only clears res
                // again.
                records = CheckSqlUtil.find(
                        "select index_name, column_name from user_ind_columns where table_name= upper(?) order by column_position", tableName.toLowerCase());
            }

            else {
                // Any other database type is queried through user_indexes with the table name in
                // lower case.
                String sql = "select index_name from user_indexes where lower(TABLE_NAME) = ?";
                records = CheckSqlUtil.find(sql, tableName.toLowerCase());
            }
            //遍历查询结果
            for (CheckRecord record : records) {
                //判断是否存在整改新增的索引
                if (indexName.equalsIgnoreCase(record.getStr("key_name")) || indexName.equalsIgnoreCase(
                        record.getStr("index_name"))) {
                    res = "";
                }
            }
            if (CheckStringUtil.isNotEmpty(res)) {
                return res;
            }
        }

        //返回检测结果
        return true;
    }
}
