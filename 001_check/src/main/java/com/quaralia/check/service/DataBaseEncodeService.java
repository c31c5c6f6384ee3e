/*
 * Looks up the character set of the connected database by running a vendor-specific query chosen
 * from the type name that CheckSqlUtil reports. Oracle and MySQL return the set name directly in a
 * value column, while SQL Server and DM return a number that the two static maps turn into a name.
 * The result map always holds dbname, and it holds encode except when a supported query returns no
 * rows; unknown types or numbers get descriptive text.
 */
package com.quaralia.check.service;

import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless; the queries and maps are fixed constants shared by every call.
 */
public class DataBaseEncodeService {

    //mysql数据库编码查询sql
    private static final String mysqlSql = "show variables like 'character_set_database'";
    //sqlserver数据库编码查询sql
    private static final String sqlserverSql = "SELECT convert(varchar(100), COLLATIONPROPERTY('Chinese_PRC_Stroke_CI_AI_KS_WS', 'CodePage')) as encode";
    //oracle数据库编码查询sql
    private static final String orcaleSql = "SELECT * FROM NLS_DATABASE_PARAMETERS WHERE PARAMETER = 'NLS_CHARACTERSET'";
    //达梦数据库编码查询sql
    private static final String dmSql = "select SF_GET_UNICODE_FLAG()";

    // sqlserver字符集id与字符集名称的对应
    private static final Map<String, String> sqlserverEncodeMap = new HashMap<String, String>() {
        {
            // Keys are code page numbers as text, matching the string the SQL Server query returns
            // under its encode alias.
            put("936", "GBK");
            put("65001", "UTF-8");
        }
    };

    // 达梦字符集id与字符集名称的对应
    private static final Map<String, String> dmEncodeMap = new HashMap<String, String>() {
        {
            // Keys are the DM function's flag values as text.
            put("0", "GB18030");
            put("1", "UTF-8");
            put("2", "EUC-KR");
        }
    };

    /**
     * 查询数据库编码
     * dbname 数据库类型
     * encode 数据库编码集
     *
     * @return Map
     */
    public Map<String, String> getEncode() {
        Map<String, String> map = new HashMap<>();
        // 数据库类型
        String dbname = CheckSqlUtil.getDataBaseName();
        // 数据库编码
        if (CheckStringUtil.isNotEmpty(dbname)) {
            map.put("dbname", dbname);
            List<CheckRecord> encodeList = null;
            switch (dbname) {
                case "oracle":
                    encodeList = CheckSqlUtil.find(orcaleSql);
                    if (encodeList != null && !encodeList.isEmpty()) {
                        CheckRecord record = encodeList.get(0);
                        // Only the first row is read; Oracle's NLS_DATABASE_PARAMETERS keeps the
                        // set name in its value column.
                        map.put("encode", record.getStr("value"));
                    }
                    break;
                case "mysql":
                    encodeList = CheckSqlUtil.find(mysqlSql);
                    if (encodeList != null && !encodeList.isEmpty()) {
                        CheckRecord record = encodeList.get(0);
                        // MySQL's show variables returns a name/value pair, and the set name is
                        // read from the value column.
                        map.put("encode", record.getStr("value"));
                    }
                    break;
                case "sqlserver":
                    encodeList = CheckSqlUtil.find(sqlserverSql);
                    if (encodeList != null && !encodeList.isEmpty()) {
                        CheckRecord record = encodeList.get(0);
                        // Read by the alias given in the query: "65001" maps to UTF-8, while an
                        // unmapped number stores the unknown text.
                        String encodeNum = record.getStr("encode");
                        if (CheckStringUtil.isNotEmpty(sqlserverEncodeMap.get(encodeNum))) {
                            map.put("encode", sqlserverEncodeMap.get(encodeNum));
                        } else {
                            map.put("encode", "未知数据库编码");
                        }
                    }
                    break;
                // 国产达梦数据库
                case "dm":
                    encodeList = CheckSqlUtil.find(dmSql);
                    if (encodeList != null && !encodeList.isEmpty()) {
                        CheckRecord record = encodeList.get(0);
                        // The query gives no alias, so the column is named after the function call
                        // itself; "0" maps to GB18030.
                        String encodeNum = record.getStr("sf_get_unicode_flag()");
                        if (CheckStringUtil.isNotEmpty(dmEncodeMap.get(encodeNum))) {
                            map.put("encode", dmEncodeMap.get(encodeNum));
                        } else {
                            map.put("encode", "未知数据库编码");
                        }
                    }
                    break;
                default:
                    // Any other type gets descriptive text instead of a query.
                    map.put("encode", "该数据库类型暂不支持数据库编码获取！");
                    break;
            }
        } else {
            map.put("dbname", "未知数据库类型");
            map.put("encode", "未知数据库编码");
        }
        return map;
    }
}
