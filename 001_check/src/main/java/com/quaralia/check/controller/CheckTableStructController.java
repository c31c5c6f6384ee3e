/*
 * Compares, for each table in the basic-info list, the field definitions stored as struct records
 * with the actual database columns, and returns the mismatches as a JSON list. checkStruct makes
 * two passes over the same tables. The first pass matches struct entries to columns by
 * case-insensitive name and scores type, length and precision with the checkField helpers, while
 * it collects lowercase field names per table ID into a map. The second pass reads that map back
 * to report names that exist on only one side. The defaultFieldCheck flag, set through
 * changeDefaultConditon, decides whether a fixed set of default field names is left out of both
 * passes.
 */
package com.quaralia.check.controller;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.model.CheckTableBasicInfo;
import com.quaralia.check.model.CheckTableStruct;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.CheckTableStructService;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@CheckController
@CheckRequestMapping("/checktablestruct")
public class CheckTableStructController extends BaseController {
    /**
     * Held on the controller instance and changed only by changeDefaultConditon. While true, the
     * ten names in defaultStuctFieldName are skipped on both the struct side and the column side,
     * so they never reach fieldNameList or the results.
     */
    private boolean defaultFieldCheck;

    @CheckRequestMapping("/checkStruct")
    @CheckResponseBody
    public String checkStruct(HttpServletRequest request) throws Exception {
        // Collects the mismatches from both passes in the order they are found; fastjson
        // serializes it as the response body.
        List<CheckStructResult> illegalFields = new ArrayList<CheckStructResult>();
        CheckTableStructService checkTableStructService = new CheckTableStructService();
        List<CheckTableBasicInfo> tableBasicInfos = checkTableStructService.getTableBasicInfoList();
        String dataBaseName = CheckSqlUtil.getDataBaseName();
        // Maps each table ID to the lowercase, de-duplicated union of struct and column names seen
        // in the first pass, so the second pass can read the union back instead of rebuilding it.
        Map<Integer, List<String>> tableNameListMap = new HashMap<>();

        for (CheckTableBasicInfo tableBasicInfo : tableBasicInfos) {
            checkTableStructService = new CheckTableStructService();
            List<CheckTableStruct> tableStructs = checkTableStructService
                    .listTableStructs(tableBasicInfo.getTableID() + "");

            checkTableStructService = new CheckTableStructService();
            List<Map<String, String>> columnsMaps = checkTableStructService
                    .getTableColumnByTableName(tableBasicInfo.getSqlTableName());
            // Compared ignoring case against struct field names and column names alike.
            List<String> defaultStuctFieldName = new ArrayList<>(
                    Arrays.asList("pviguid", "operateuserguid", "yearflag", "operateusername", "row_id",
                            "operateuserouguid", "rowguid", "belongxiaqucode", "operateuserbaseouguid", "operatedate"));

            List<String> fieldNameList = new ArrayList<>();
            // Stored before it is filled, so every table has an entry, possibly empty, when the
            // second pass looks it up.
            tableNameListMap.put(tableBasicInfo.getTableID(), fieldNameList);
            // 先检验结构字段与表字段的类型、长度、精度是否一致
            for (CheckTableStruct tableStruct : tableStructs) {
                // A struct entry whose name equals any default name, ignoring case, is skipped
                // entirely: it is neither recorded in fieldNameList nor compared.
                if (defaultFieldCheck) {
                    boolean continueFlag = false;
                    for (String defaulFieldName : defaultStuctFieldName) {
                        if (CheckStringUtil.isNotEmpty(tableStruct.getFieldname())
                                && tableStruct.getFieldname().equalsIgnoreCase(defaulFieldName)) {
                            continueFlag = true;
                        }
                    }
                    if (continueFlag) {
                        continue;
                    }
                }
                if (CheckStringUtil.isNotEmpty(tableStruct.getFieldname())
                        && !fieldNameList.contains(CheckStringUtil.toLowerCase(tableStruct.getFieldname()))) {
                    fieldNameList.add(CheckStringUtil.toLowerCase(tableStruct.getFieldname()));
                }
                // Column names enter fieldNameList only inside this loop, so they are gathered
                // only for tables that still have at least one struct entry after the default-name
                // filter.
                for (Map<String, String> columnsMap : columnsMaps) {
                    if (defaultFieldCheck) {
                        boolean continueFlag = false;
                        for (String defaulFieldName : defaultStuctFieldName) {
                            if (CheckStringUtil.isNotEmpty(defaulFieldName)
                                    && defaulFieldName.equalsIgnoreCase(columnsMap.get("columnName"))) {
                                continueFlag = true;
                            }
                        }
                        if (continueFlag) {
                            continue;
                        }
                    }

                    if (CheckStringUtil.isNotEmpty(columnsMap.get("columnName"))
                            && !fieldNameList.contains(CheckStringUtil.toLowerCase(columnsMap.get("columnName")))) {
                        fieldNameList.add(CheckStringUtil.toLowerCase(columnsMap.get("columnName")));
                    }
                    // Only a column with the same name, ignoring case, is compared. The continue
                    // below moves on to the next column, not to the next struct entry.
                    if (tableStruct.getFieldname().equalsIgnoreCase(columnsMap.get("columnName"))) {
                        // 忽略INT与INTEGER相互对应以及DATETIME类型的判断
                        if (("INT".equalsIgnoreCase(tableStruct.getFieldtype())
                                && "INTEGER".equalsIgnoreCase(columnsMap.get("columnType")))
                                || ("INTEGER".equalsIgnoreCase(tableStruct.getFieldtype())
                                        && "INT".equalsIgnoreCase(columnsMap.get("columnType")))
                                || ("DATETIME".equalsIgnoreCase(tableStruct.getFieldtype())
                                        && "DATETIME".equalsIgnoreCase(columnsMap.get("columnType")))) {
                            continue;
                        }
                        // Length and precision arrive as text, and a null struct value becomes the
                        // string "null". Example: struct length 50 against an Oracle column with
                        // datasize 150 passes the length check, because 3 × 50 = 150.
                        boolean typeFlag = checkFieldType(tableStruct.getFieldtype(), columnsMap.get("columnType"));
                        boolean lengthFlag = checkFieldLength(tableStruct.getFieldlength() + "",
                                columnsMap.get("datasize"), dataBaseName);
                        boolean JDFlag = checkFieldJd(tableStruct.getFieldjd() + "", columnsMap.get("digits"));
                        // The result records both table names, the lowercase field name, both
                        // types, both lengths, both precisions and the three flags, so a reader
                        // can tell which aspect failed.
                        if (columnsMap != null && !(typeFlag && lengthFlag && JDFlag)) {
                            illegalFields.add(new CheckStructResult(tableBasicInfo.getSqlTableName(),
                                    tableBasicInfo.getTableName(),
                                    CheckStringUtil.toLowerCase(tableStruct.getFieldname()),
                                    columnsMap.get("columnType"), tableStruct.getFieldtype(), columnsMap.get("datasize"),
                                    tableStruct.getFieldlength() == null ? null : tableStruct.getFieldlength() + "",
                                    columnsMap.get("digits"), tableStruct.getFieldjd() + "", typeFlag, lengthFlag,
                                    JDFlag));
                            // Stops scanning columns after the first mismatch, so one struct entry
                            // yields at most one mismatch result in this pass.
                            break;
                        }
                    }
                }
            }
        }

        // 再检验表结构中字段是否存在，和相反的情况
        for (CheckTableBasicInfo tableBasicInfo : tableBasicInfos) {
            // Struct entries and columns are read again for each table rather than reused from the
            // first pass.
            checkTableStructService = new CheckTableStructService();
            List<CheckTableStruct> tableStructs = checkTableStructService
                    .listTableStructs(tableBasicInfo.getTableID() + "");

            checkTableStructService = new CheckTableStructService();
            List<Map<String, String>> columnsMaps = checkTableStructService
                    .getTableColumnByTableName(tableBasicInfo.getSqlTableName());
            List<String> fieldNameList = tableNameListMap.get(tableBasicInfo.getTableID());
            // A name in fieldNameList that matches no struct entry came from a column in the first
            // pass. The column lookup supplies its type, size and digits, the struct side is
            // reported as empty strings, and all three flags are false.
            for (String fieldName : fieldNameList) {
                // 去表结构中查看是否有.忽略大小写
                boolean hasFlag = false;
                for (CheckTableStruct tableStruct : tableStructs) {
                    if (tableStruct.getFieldname().equalsIgnoreCase(fieldName)) {
                        hasFlag = true;
                        break;
                    }
                }
                if (!hasFlag) {
                    Map<String, String> map = getColumnMapFromListByFieldName(columnsMaps, fieldName);
                    illegalFields.add(new CheckStructResult(tableBasicInfo.getSqlTableName(),
                            tableBasicInfo.getTableName(), fieldName, map.get("columnType"), "", map.get("datasize"), "",
                            map.get("digits"), "", false, false, false));
                }
            }

            // 去表字段中查看是否有.忽略大小写
            for (String fieldName : fieldNameList) {
                // The reverse case: a name with no matching column came from a struct entry. That
                // entry's type, length and precision are reported, and the column side is left
                // empty.
                if (getColumnMapFromListByFieldName(columnsMaps, fieldName) == null) {
                    CheckTableStruct fieldStruct = getTableStructByfromListFieldName(tableStructs, fieldName);
                    illegalFields.add(new CheckStructResult(tableBasicInfo.getSqlTableName(),
                            tableBasicInfo.getTableName(), fieldName, "", fieldStruct.getFieldtype(), "",
                            fieldStruct.getFieldlength() == null ? null : fieldStruct.getFieldlength() + "", "",
                            fieldStruct.getFieldjd() + "", false, false, false));
                }
            }
        }
        return JSON.toJSONString(illegalFields);
    }

    /**
     * The parameter defaultFieldCheck is parsed as an integer. A value of 1 turns the default-name
     * filter on and any other number turns it off, for later checkStruct calls on this instance.
     */
    @CheckRequestMapping(value = "/changeDefaultConditon", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String changeDefaultConditon(HttpServletRequest request) throws UnsupportedEncodingException {
        String value = request.getParameter("defaultFieldCheck");
        defaultFieldCheck = Integer.parseInt(value) == 1;
        return "";
    }

    /**
     * Case-insensitive search with no early exit, so with duplicate names the last matching result
     * wins. It returns null when fieldName is empty or nothing matches.
     */
    public CheckStructResult getCheckStructResultByFieldName(List<CheckStructResult> illegalFields, String fieldName) {
        CheckStructResult result = null;
        for (CheckStructResult checkStructResult : illegalFields) {
            if (CheckStringUtil.isNotEmpty(fieldName)
                    && checkStructResult.getFieldName().equalsIgnoreCase(fieldName)) {
                result = checkStructResult;
            }
        }
        return result;
    }

    /**
     * Same last-match, case-insensitive search over column maps; each map needs a columnName
     * value. It returns null when no column matches.
     */
    public Map<String, String> getColumnMapFromListByFieldName(List<Map<String, String>> columnMaps,
            String fieldName) {
        Map<String, String> map = null;
        for (Map<String, String> columnMap : columnMaps) {
            if (columnMap.get("columnName").equalsIgnoreCase(fieldName)) {
                map = columnMap;
            }
        }
        return map;
    }

    /**
     * Same last-match search over struct entries. It returns null when fieldName is empty or no
     * entry matches.
     */
    public CheckTableStruct getTableStructByfromListFieldName(List<CheckTableStruct> tableStructs, String fieldName) {
        CheckTableStruct result = null;
        for (CheckTableStruct tableStruct : tableStructs) {
            if (CheckStringUtil.isNotEmpty(fieldName) && fieldName.equalsIgnoreCase(tableStruct.getFieldname())) {
                result = tableStruct;
            }
        }
        return result;
    }

    /**
     * 检验字段的类型是否一致
     * 
     * @param type1
     * @param type2
     * @return
     */
    public boolean checkFieldType(String type1, String type2) {
        // Besides equality ignoring case, VARCHAR/NVARCHAR, NVARCHAR/NVARCHAR2 and INT/INTEGER
        // count as equal in either order, and an empty type on either side fails. Example:
        // NVARCHAR2 against VARCHAR returns false, because that pair is not listed.
        boolean result = false;
        if (CheckStringUtil.isNotEmpty(type1) && CheckStringUtil.isNotEmpty(type2)) {
            if (type1.equalsIgnoreCase(type2)) {
                result = true;
            } else if ("VARCHAR".equalsIgnoreCase(type1) && "NVARCHAR".equalsIgnoreCase(type2)
                    || "NVARCHAR".equalsIgnoreCase(type1) && "VARCHAR".equalsIgnoreCase(type2)
                    || "NVARCHAR".equalsIgnoreCase(type1) && "NVARCHAR2".equalsIgnoreCase(type2)
                    || "NVARCHAR2".equalsIgnoreCase(type1) && "NVARCHAR".equalsIgnoreCase(type2)) {
                result = true;
            } else if (("INT".equalsIgnoreCase(type1) && "INTEGER".equalsIgnoreCase(type2))
                    || ("INTEGER".equalsIgnoreCase(type1) && "INT".equalsIgnoreCase(type2))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 检验字段长度是否一致
     * 
     * @param length1
     *            结构长度
     * @param length2
     *            表长度
     * @return
     */
    public boolean checkFieldLength(String length1, String length2, String dataBaseName) {
        // The rule depends on the database name from CheckSqlUtil. MYSQL and DM need exactly the
        // same text, while ORACLE also accepts a table length three or four times the struct
        // length. Any other database passes only when both sides are empty, or when one side is
        // empty or "null" and the other is "0".
        boolean result = false;
        if ("MYSQL".equalsIgnoreCase(dataBaseName) || "DM".equalsIgnoreCase(dataBaseName)) {
            if (CheckStringUtil.isNotEmpty(length1) && CheckStringUtil.isNotEmpty(length2)
                    && length1.equals(length2)) {
                result = true;
            }
        } else if ("ORACLE".equalsIgnoreCase(dataBaseName)) {
            // 结构中未设长度时为"null"，与表长度不同
            if (CheckStringUtil.isNotEmpty(length1) && !"null".equals(length1) && CheckStringUtil.isNotEmpty(length2)) {

                // Example: struct length 20 passes against a table length of 20, 60 or 80, but not
                // 40.
                if (3 * Integer.parseInt(length1) == Integer.parseInt(length2)
                        || 4 * Integer.parseInt(length1) == Integer.parseInt(length2)
                        || Integer.parseInt(length1) == Integer.parseInt(length2)) {
                    result = true;
                }
            }
        } else {
            if (((CheckStringUtil.isEmpty(length1) || "null".equals(length1)) && "0".equals(length2))
                    || ((CheckStringUtil.isEmpty(length2) || "null".equals(length2)) && "0".equals(length1))) {
                // 正常数据库中长度,可能是null
                result = true;
            } else if (CheckStringUtil.isEmpty(length1) && CheckStringUtil.isEmpty(length2)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 检验字段精度是否一致
     * 
     * @param jd1
     * @param jd2
     * @return
     */
    public boolean checkFieldJd(String jd1, String jd2) {
        // Passes on an exact match ignoring case, or on absent versus zero. For example, jd1
        // "null" from a null struct precision with jd2 "0" passes, while "2" against "0" fails.
        boolean result = false;
        if (CheckStringUtil.isNotEmpty(jd1) && CheckStringUtil.isNotEmpty(jd2) && jd1.equalsIgnoreCase(jd2)) {
            result = true;
        } else if (((CheckStringUtil.isEmpty(jd1) || "null".equals(jd1)) && "0".equals(jd2))
                || ((CheckStringUtil.isEmpty(jd2) || "null".equals(jd2)) && "0".equals(jd1))) {
            // 正常数据库中精度,可能是null
            result = true;
        } else if (CheckStringUtil.isEmpty(jd1) && CheckStringUtil.isEmpty(jd2)) {
            result = true;
        }
        return result;
    }
}
