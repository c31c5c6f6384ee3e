/*
 * Finds columns in the current schema whose data type is on a per-database forbidden list, for DM
 * and Kingbase only. checkLimitType picks the list by database name, builds one IN query against
 * user_tab_columns, and groups the matching columns by table name.
 */
package com.quaralia.check.service;

import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomesticDbLimitTypeService {
    // 达梦数据库默认禁止使用的字段类型
    private static String[] DMLIMITTYPELIST = { "NVARCHAR" , "DATE" };

    // 金仓数据库默认禁止使用的字段类型
    private static String[] KINGBASELIMITTYPELIST = { "DATE" };

    // 达梦查看库中所有字段类型
    // kingbase查看库中所有字段类型
    private static String SQL = "select table_name, column_name, data_type from user_tab_columns WHERE data_type IN";

    public Map<String, List<Map<String, String>>> checkLimitType() {
        Map<String, List<Map<String, String>>> map = new HashMap<>();
        String dbType = CheckSqlUtil.getDataBaseName();
        String[] limitTypeList = new String[0];
        // Names match case-insensitively, and any other database keeps the zero-length array.
        if ("kingbase8".equalsIgnoreCase(dbType) || "kingbase".equalsIgnoreCase(dbType)) {
            limitTypeList = KINGBASELIMITTYPELIST;
        }
        else if ("dm".equalsIgnoreCase(dbType)) {
            limitTypeList = DMLIMITTYPELIST;
        }
        if (CheckStringUtil.isNotEmpty(limitTypeList)) {
            StringBuffer sqlBuilder = new StringBuffer();
            sqlBuilder.append(SQL);
            sqlBuilder.append(" (");
            // Builds a quoted, comma-separated IN list; for DM the final SQL ends with IN
            // ('NVARCHAR','DATE').
            for (int i = 0; i < limitTypeList.length; i++) {
                String limitType = limitTypeList[i];
                if (i == 0) {
                    sqlBuilder.append("'" + limitType + "'");
                }
                else {
                    sqlBuilder.append(",'" + limitType + "'");
                }
            }
            sqlBuilder.append(")");
            List<CheckRecord> recordList = CheckSqlUtil.find(sqlBuilder.toString());
            // Each row becomes {colname, datatype}, appended under its table_name key, so a table
            // with two DATE columns maps to a two-entry list.
            for (CheckRecord item : recordList) {
                Map<String, String> subMap = new HashMap<>();
                subMap.put("colname", item.getStr("column_name"));
                subMap.put("datatype", item.getStr("data_type"));
                if (map.containsKey(item.getStr("table_name"))) {
                    List<Map<String, String>> list = map.get(item.getStr("table_name"));
                    list.add(subMap);
                    map.put(item.getStr("table_name"), list);
                }
                else {
                    List<Map<String, String>> list = new ArrayList<>();
                    list.add(subMap);
                    map.put(item.getStr("table_name"), list);
                }
            }
        }
        // Tables with no forbidden columns do not appear as keys.
        return map;
    }
}
