/*
 * Reads table-structure data in two ways: from framework service classes looked up by name and
 * called by reflection, and from JDBC metadata over a connection taken from the checker's Druid
 * plugin. On the framework path, the current framework version chooses between an older and a
 * newer service class. Each returned framework object is then copied getter by getter into the
 * checker's own CheckTableStruct or CheckTableBasicInfo model. The JDBC path keeps the data
 * source, connection and metadata in static fields shared by initConnection, initMetaData and
 * getTableColumnByTableName. Failures inside the try blocks are printed, leaving the list empty or
 * partly filled instead of throwing.
 */
package com.quaralia.check.service;

import com.quaralia.check.model.CheckTableBasicInfo;
import com.quaralia.check.model.CheckTableStruct;
import com.quaralia.check.plugin.DruidPlugin;
import com.quaralia.check.plugin.IPlugin;
import com.quaralia.check.plugin.RecordPlugin;
import com.quaralia.check.servlet.CheckServlet;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 数据库表结构service
 */
public class CheckTableStructService {

    /**
     * The OLD names are used when the version matches range "9.3.0-" but not "9.3.0". The NEW
     * names are used when it matches "9.3.0+".
     */
    private static final String FRAMETABLESTRUCTSERVICE_CLASS_OLD = "com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9";
    private static final String FRAMETABLESTRUCTSERVICE_CLASS_NEW = "com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructImpl";
    private static final String FRAMETABLEBASICINFOSERVICE_CLASS_NEW = "com.quaralia.basic.bizlogic.mis.tableinfo.service.TableBasicInfoImpl";
    private static final String FRAMETABLEBASICINFOSERVICE_CLASS_OLD = "com.quaralia.basic.bizlogic.mis.tableinfo.impl.TableBasicInfoServiceMemImpl";

    /**
     * Cached data source. getDataSource overwrites it only when a DruidPlugin is found, so
     * otherwise the previous value stays.
     */
    private static DataSource dataSource = null;

    /**
     * Cached record plugin. getRecordPlugin overwrites it only when a RecordPlugin is found.
     */
    private static RecordPlugin recordPlugin = null;

    /**
     * Shared by every caller of getTableColumnByTableName and closed at the end of each such call.
     */
    private static Connection connection = null;

    /**
     * Metadata of the shared connection, usable only while that connection is open.
     */
    private static DatabaseMetaData metaData = null;

    /**
     * 列出数据库表结构
     * 
     * @param tableId
     * @return
     */
    public static List<CheckTableStruct> listTableStructs(String tableId) {
        // Stays empty when the version is empty, when the framework call fails, or when it returns
        // null or no rows.
        List<CheckTableStruct> tableStructList = new ArrayList<CheckTableStruct>();
        try {
            List<Object> objList = new ArrayList<Object>();

            String curVersion = CheckVersionUtil.getFrameVersion();
            Class TableStructService = null;
            Method listTableStruct = null;
            if (CheckStringUtil.isNotEmpty(curVersion)) {
                // A version matching "9.3.0-" but not "9.3.0" uses the old service's
                // getTableStructList. Otherwise a version matching "9.3.0+" uses the new service's
                // listTableStruct.
                if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0-")
                        && !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
                    TableStructService = CheckClassUtil.getClass(FRAMETABLESTRUCTSERVICE_CLASS_OLD);
                    listTableStruct = CheckReflectUtil.findMethod(
                            CheckClassUtil.getClass(FRAMETABLESTRUCTSERVICE_CLASS_OLD), "getTableStructList",
                            String.class);
                }
                else if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0+")) {
                    TableStructService = CheckClassUtil.getClass(FRAMETABLESTRUCTSERVICE_CLASS_NEW);
                    listTableStruct = CheckReflectUtil.findMethod(
                            CheckClassUtil.getClass(FRAMETABLESTRUCTSERVICE_CLASS_NEW), "listTableStruct", String.class);
                }

                // A new service instance is made through its no-argument constructor on every
                // call. If neither range matched, the method is still null, so this line fails and
                // the catch leaves the list empty.
                objList = (List<Object>) listTableStruct.invoke(TableStructService.newInstance(), tableId);
            }
            if (objList != null && objList.isEmpty() == false) {
                // Each framework object is read through its getters by name, so the checker needs
                // no compile-time link to the framework types. The casts assume the getters return
                // these types.
                for (Object obj : objList) {
                    CheckTableStruct tableStruct = new CheckTableStruct();
                    tableStruct.setFieldid((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldid"));
                    tableStruct.setFieldname((String) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldname"));
                    tableStruct.setFieldtype((String) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldtype"));
                    tableStruct.setFieldlength((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldlength"));
                    tableStruct.setNotnull((Boolean) CheckReflectUtil.invokeMethodWithObj(obj, "getNotnull"));
                    tableStruct.setFieldjd((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldjd"));
                    tableStruct.setFielddisplaytype(
                            (String) CheckReflectUtil.invokeMethodWithObj(obj, "getFielddisplaytype"));
                    tableStruct.setTableid((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getTableid"));
                    tableStructList.add(tableStruct);
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return tableStructList;
    }

    /**
     * 获取 【数据库设计-需要显示的表】列表
     */
    public static List<CheckTableBasicInfo> getTableBasicInfoList() {
        List<CheckTableBasicInfo> tableBasicInfoList = new ArrayList<CheckTableBasicInfo>();
        // Declared outside the try so the copy below still runs after a failed lookup, with
        // nothing to copy.
        List<Object> objList = new ArrayList<Object>();
        try {
            String curVersion = CheckVersionUtil.getFrameVersion();
            Class TableBasicInfoService = null;
            Method GetTableBasicInfoList = null;
            if (CheckStringUtil.isNotEmpty(curVersion)) {
                // Same version branching as listTableStructs, calling the no-argument
                // getTableBasicInfoList on either class.
                if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0-")
                        && !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
                    TableBasicInfoService = CheckClassUtil.getClass(FRAMETABLEBASICINFOSERVICE_CLASS_OLD);
                    GetTableBasicInfoList = CheckReflectUtil.findMethod(
                            CheckClassUtil.getClass(FRAMETABLEBASICINFOSERVICE_CLASS_OLD), "getTableBasicInfoList");
                }
                else if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0+")) {
                    TableBasicInfoService = CheckClassUtil.getClass(FRAMETABLEBASICINFOSERVICE_CLASS_NEW);
                    GetTableBasicInfoList = CheckReflectUtil.findMethod(
                            CheckClassUtil.getClass(FRAMETABLEBASICINFOSERVICE_CLASS_NEW), "getTableBasicInfoList");
                }
                objList = (List<Object>) GetTableBasicInfoList.invoke(TableBasicInfoService.newInstance());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Copies five getters per framework object into a CheckTableBasicInfo, keeping the
        // framework's order.
        if (objList != null && objList.isEmpty() == false) {
            for (Object obj : objList) {
                CheckTableBasicInfo tableBasicInfo = new CheckTableBasicInfo();
                tableBasicInfo.setTableGuid((String) CheckReflectUtil.invokeMethodWithObj(obj, "getTableGuid"));
                tableBasicInfo.setTableName((String) CheckReflectUtil.invokeMethodWithObj(obj, "getTableName"));
                tableBasicInfo.setSqlTableName((String) CheckReflectUtil.invokeMethodWithObj(obj, "getSqlTableName"));
                tableBasicInfo.setTableType((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getTableType"));
                tableBasicInfo.setTableID((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getTableID"));
                tableBasicInfoList.add(tableBasicInfo);
            }
        }
        return tableBasicInfoList;
    }

    /**
     * 列出 【默认字段】
     * 
     * @return
     */
    public static List<CheckTableStruct> getDefaultTableStruct(String tableId) {
        List<CheckTableStruct> defaultTableStructs = new ArrayList<CheckTableStruct>();
        try {
            List<Object> objList = new ArrayList<Object>();
            // Unlike the two methods above, one service class is used for every framework version.
            Class DatabaseServiceImpl = CheckClassUtil
                    .getClass("com.quaralia.basic.bizlogic.mis.tableinfo.service.DataBaseServiceImpl");
            Method GenerateDefaultField = CheckReflectUtil.findMethod(
                    CheckClassUtil.getClass("com.quaralia.basic.bizlogic.mis.tableinfo.service.DataBaseServiceImpl"),
                    "generateDefaultField", Integer.class);
            // Lets the call go through even if generateDefaultField is not public.
            GenerateDefaultField.setAccessible(true);
            try {
                // tableId must hold a decimal integer. "12" passes 12, while "abc" throws
                // NumberFormatException, which the inner catch prints, so objList and the result
                // stay empty.
                objList = (List<Object>) GenerateDefaultField.invoke(DatabaseServiceImpl.newInstance(),
                        Integer.parseInt(tableId));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (objList != null && objList.isEmpty() == false) {
                for (Object obj : objList) {
                    CheckTableStruct tableStruct = new CheckTableStruct();
                    tableStruct.setFieldid((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldid"));
                    tableStruct.setFieldname((String) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldname"));
                    tableStruct.setFieldtype((String) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldtype"));
                    tableStruct.setFieldlength((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldlength"));
                    tableStruct.setNotnull((Boolean) CheckReflectUtil.invokeMethodWithObj(obj, "getNotnull"));
                    tableStruct.setFieldjd((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getFieldjd"));
                    tableStruct.setFielddisplaytype(
                            (String) CheckReflectUtil.invokeMethodWithObj(obj, "getFielddisplaytype"));
                    tableStruct.setTableid((Integer) CheckReflectUtil.invokeMethodWithObj(obj, "getTableid"));
                    defaultTableStructs.add(tableStruct);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return defaultTableStructs;
    }

    public static void initConnection() {
        // If no DruidPlugin exists and none was cached, dataSource is null, the failure is printed
        // and connection keeps its earlier value.
        dataSource = getDataSource();
        try {
            connection = dataSource.getConnection();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initMetaData() {
        try {
            if (connection != null) {
                // With no connection, metaData keeps whatever value it had.
                metaData = connection.getMetaData();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared connection is closed in finally on every call, so the next call always reconnects
     * and refetches metadata. Calls run one at a time, as they share that connection. Without a
     * connection the list is empty.
     */
    public static synchronized List<Map<String, String>> getTableColumnByTableName(final String tableName) {
        List<Map<String, String>> columnMaps = new ArrayList<Map<String, String>>();
        ResultSet colRet = null;
        try {
            // An open connection is reused; only a null or closed one triggers initConnection.
            if (connection == null || connection.isClosed()) {
                initConnection();
                // metadata of a previous, closed connection can no longer be used
                metaData = null;
            }
            if (metaData == null) {
                initMetaData();
            }
            // A null catalog does not narrow the search, and "%" matches any schema, so same-named
            // tables in several schemas all add columns. tableName is itself a pattern, in which
            // "_" and "%" act as wildcards. If metaData is still null here, the
            // NullPointerException is caught below and the list stays empty.
            colRet = metaData.getColumns(null, "%", tableName, "%");
            while (colRet.next()) {
                Map<String, String> cmap = new HashMap<String, String>();
                String columnName = colRet.getString("COLUMN_NAME");
                String columnType = colRet.getString("TYPE_NAME");
                // getInt returns 0 for SQL NULL, so a column without DECIMAL_DIGITS reports "0".
                int datasize = colRet.getInt("COLUMN_SIZE");
                int digits = colRet.getInt("DECIMAL_DIGITS");
                // JDBC uses 0 for no nulls, 1 for nullable and 2 for unknown, stored here as text
                // such as "1".
                int nullable = colRet.getInt("NULLABLE");
                cmap.put("columnName", columnName);
                cmap.put("columnType", columnType);
                cmap.put("datasize", datasize + "");
                cmap.put("digits", digits + "");
                cmap.put("nullable", nullable + "");
                columnMaps.add(cmap);

            }
        }
        catch (SQLException | RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            // The result set is closed before its connection. A failure in either close is only
            // printed, and the collected columns are still returned.
            try {
                if (colRet != null) {
                    colRet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return columnMaps;
    }

    private static DataSource getDataSource() {
        // Takes the first DruidPlugin in the servlet's plugin list and stores it in the static
        // field. With none found, the cached value is returned, which may be null.
        List<IPlugin> plugins = CheckServlet.getPLUGINS();
        for (IPlugin plugin : plugins) {
            if (plugin instanceof DruidPlugin) {
                dataSource = ((DruidPlugin) plugin).getDataSource();
                break;
            }
        }
        return dataSource;
    }

    public static RecordPlugin getRecordPlugin() {
        // Same lookup as getDataSource, for the first RecordPlugin. With none found, the cached
        // value is returned, which may be null.
        List<IPlugin> plugins = CheckServlet.getPLUGINS();
        for (IPlugin plugin : plugins) {
            if (plugin instanceof RecordPlugin) {
                recordPlugin = (RecordPlugin) plugin;
                break;
            }
        }
        return recordPlugin;
    }

}
