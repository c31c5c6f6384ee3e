/*
 * Runs SQL for the check module against whichever database layer is available. Each query and
 * execute method first reaches the framework's CommonDao by reflection, with a static getInstance
 * call and then a method looked up by name through CheckReflectUtil, and casts what it returns. On
 * any exception it falls back to the matching static method of Db, and its finally block closes
 * the DAO instance if one was obtained, whichever path produced the result. getDataBaseName has
 * the same try-then-fall-back shape, using the framework data source first and a RecordPlugin from
 * CheckServlet's plugin list second. The name it returns picks the delimiter in excuteScript and
 * the wrapping that formartScript applies and scriptIsInFormart checks.
 */
package com.quaralia.check.util;

import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.plugin.IPlugin;
import com.quaralia.check.plugin.RecordPlugin;
import com.quaralia.check.servlet.CheckServlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据库工具类，执行查询和脚本、获取数据库名称等。
 */
public class CheckSqlUtil
{	
    /**
     * Set by the fallback in getDataBaseName to the first RecordPlugin among CheckServlet's
     * plugins; that search runs again on every fallback rather than reusing this value.
     */
    private static RecordPlugin recordPlugin = null;
    /**
     * Framework classes are named as strings and reached only through CheckReflectUtil, so there
     * is no compile-time dependency on them; whatever those reflective calls throw sends the
     * callers to their Db fallbacks.
     */
    private static final String DATASOURCEFACTORY_CLASS = "com.quaralia.database.jdbc.config.DataSourceFactory";
    private static final String COMMONDAO_CLASS = "com.quaralia.core.dao.CommonDao";
    
    /**
     * 获取当前数据库类型
     * @return
     */
    public static String getDataBaseName() {
        String dataBaseName = "";
        //优先获取框架连接池版本
        try {
            // Asks the framework's frame data source for its database name; any exception here,
            // including a failed cast to String, switches to the plugin lookup.
            dataBaseName = (String) CheckReflectUtil.invokeMethodWithObj(CheckReflectUtil.invokeStaticMethod(DATASOURCEFACTORY_CLASS, "getFrameDs", new Object[0]), "getDatabase");
        } catch(Exception e) {
            List<IPlugin> plugins = CheckServlet.getPLUGINS();
            // Takes the first RecordPlugin in list order; later ones are ignored.
            for (IPlugin plugin : plugins) {
                if (plugin instanceof RecordPlugin) {
                    recordPlugin = (RecordPlugin)plugin;
                    break;
                }
            }
            dataBaseName = recordPlugin.getDatebaseName();
        }
        return dataBaseName;
    }
    
    /**
     * 查询字符类型返回结果
     * @param sql 
     * @param paras 
     * @return 
     */
    public static String queryString(String sql,Object...paras ) {
        String result = "";Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // The trimmed SQL and the whole paras array are passed as the two arguments of the
            // DAO's queryString.
            result = (String)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "queryString", new Object[] {sql.trim(),paras});
        }catch(Exception e) {
            // Reached when the DAO cannot be found or invoked, or when its call or the cast
            // throws; a DAO instance that was created is still closed in the finally block.
            result = Db.queryStr(sql.trim(),paras);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 查询字符类型返回结果
     * @param sql
     * @return
     */
    public static String queryString(String sql ) {
        String result = "";Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // Passes null in the parameter slot, so the same two-argument DAO method serves the
            // call without parameters.
            result = (String)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "queryString", new Object[] {sql.trim(),null});
        }catch(Exception e) {
            result = Db.queryStr(sql.trim());
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 查询Int类型返回结果
     * @param sql 
     * @return 
     */
    public static Integer queryInt(String sql) {
        Integer result = null;Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // Unlike the other overloads, the DAO's queryInt gets the SQL alone, with no parameter
            // slot.
            result = (Integer)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "queryInt", new Object[] {sql.trim()});
        }catch(Exception e) {
            result = Db.queryInt(sql.trim());
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 统计查询
     * @param sql 
     * @param paras
     * @return 
     */
    public static Integer queryInt(String sql,Object...paras) {
        Integer result = null;Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            result = (Integer)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "queryInt", new Object[] {sql.trim(),paras});
        }catch(Exception e) {
            result = Db.queryInt(sql.trim(),paras);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 查询Long类型返回结果
     * @param sql 
     * @return 
     */
    public static Long queryLong(String sql) {
        Long result = null;Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // Long values come from the DAO's generic find, given Long.class as the wanted type
            // and null for parameters; if the DAO returns another numeric type, the cast throws
            // inside the try and Db.queryLong answers instead.
            result = (Long)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "find", new Object[] {sql.trim(),Long.class,null});
        }catch(Exception e) {
            result = Db.queryLong(sql.trim());
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 统计查询
     * @param sql 
     * @param paras
     * @return 
     */
    public static Long queryLong(String sql,Object...paras) {
        Long result = null;Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // Same as the one-argument version, but with paras in the parameter slot.
            result = (Long)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "find", new Object[] {sql.trim(),Long.class,paras});
        }catch(Exception e) {
            result = Db.queryLong(sql.trim(),paras);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 查询自定义数据库数据
     * @param sql            
     * @return 
     */
    public static List<CheckRecord> find(String sql) {
        // Starts empty and is only ever added to, so find never returns null; when no rows come
        // back the list is empty.
        List<CheckRecord> result = new ArrayList<>();
        Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // Rows are requested with the framework's Record class as row type and come back as
            // maps of column name to value, each wrapped into a new CheckRecord.
            List<Map<String, Object>> objList =  (List<Map<String, Object>>)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "findList", new Object[] {sql.trim(), Class.forName("com.quaralia.core.grammar.Record"), null});
            if(objList != null && !objList.isEmpty()) {
                for (Map<String, Object> map : objList) {
                    CheckRecord record = new CheckRecord();
                    record.setColumnsMap(map);
                    result.add(record);
                }
            }
        }catch(Exception e) {
            List<CheckRecord> records = Db.find(sql);
            if(records != null && !records.isEmpty()) {
                for (CheckRecord record : records) {
                    // Records from Db get their column map set from their own columns, so they
                    // carry it the same way as the records built on the DAO path.
                    record.setColumnsMap(record.getColumns());
                    result.add(record);
                }
            }
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }

    /**
     * 查询自定义数据库数据
     * @param sql SQL
     * @param paras 参数
     * @return 返回List<Record>结果
     */
    public static List<CheckRecord> find(String sql, Object... paras) {
        List<CheckRecord> result = new ArrayList<>();
        Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            List<Map<String, Object>> objList =  (List<Map<String, Object>>)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "findList", new Object[] {sql.trim(), Class.forName("com.quaralia.core.grammar.Record"), paras});
            if(objList != null && !objList.isEmpty()) {
                for (Map<String, Object> map : objList) {
                    CheckRecord record = new CheckRecord();
                    record.setColumnsMap(map);
                    result.add(record);
                }
            }
        }catch(Exception e) {
            List<CheckRecord> records = Db.find(sql,paras);
            if(records != null && !records.isEmpty()) {
                for (CheckRecord record : records) {
                    record.setColumnsMap(record.getColumns());
                    result.add(record);
                }
            }
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    
    /**
     * 查询数据
     * @param sql SQL
     * @return 返回List<Object[]>结果
     */
    public static <T> List<T> query(String sql) {
        // Starts null and takes whatever list the backend returns, with rows requested as
        // Object[]; unlike find, the rows are not wrapped into CheckRecord and the result can be
        // null.
        List<T> result = null;
        Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            result =  (List<T>)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "findList", new Object[] {sql.trim(), Object[].class, null});
        }catch(Exception e) {
            result = Db.query(sql);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 查询数据
     * @param sql SQL
     * @param paras 参数
     * @return 返回List<Object[]>结果
     */
    public static <T> List<T> query(String sql,Object...paras) {
        List<T> result = null;
        Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            result =  (List<T>)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "findList", new Object[] {sql.trim(), Object[].class, paras});
        }catch(Exception e) {
            result = Db.query(sql,paras);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 查询第一行数据
     * @param sql SQL
     * @param paras 参数
     * @return 返回Object
     */
    public static <T> T queryFirst(String sql,Object...paras) {
        T result = null;
        Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // Asks the DAO's findSingle for one row typed as Object; the cast to T is unchecked,
            // so a type mismatch shows up only where the caller uses the value.
            result =  (T)CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "findSingle", new Object[] {sql.trim(), Object.class, paras});
        }catch(Exception e) {
            result = Db.queryFirst(sql,paras);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    /**
     * 执行脚本
     * @param sql
     */
    public static void excuteScript(String sql) {
        Object instanceObj = null;
        try {
            String dataBaseName = getDataBaseName();
            String delimiterStr = ("mysql".equalsIgnoreCase(dataBaseName) || "sqlserver".equalsIgnoreCase(dataBaseName)) ? "GO" : "/* GO */";
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // The whole untrimmed script and the chosen delimiter go to the DAO's executeCommand
            // in one call.
            CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "executeCommand", new Object[] {sql, delimiterStr});
        }catch(Exception e) {
            // The fallback runs the whole script as one update, with no splitting on the
            // delimiter, only when the framework's DAO or its executeCommand is missing. An error
            // while the framework runs the script is thrown on, as part of it may have run.
            if (instanceObj != null && !(e.getCause() instanceof NoSuchMethodException)) {
                throw e;
            }
            Db.update(sql);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
    }
    
    /**
     * 执行INSERT, UPDATE, DELETE语句
     * @param sql
     * @return
     */
    public static int excute(String sql) {
        Integer result = null; Object instanceObj = null;
        try {
            instanceObj = CheckReflectUtil.invokeStaticMethod(COMMONDAO_CLASS, "getInstance", new Object[0]);
            // Calls the DAO method named excute with a null parameter slot; the SQL is not trimmed
            // here, unlike in the query methods.
            result =  (Integer) CheckReflectUtil.invokeMethodWithObjHasParame(instanceObj, "excute", new Object[] {sql, null});
        }catch(Exception e) {
            result =  Db.update(sql);
        } finally {
            if(instanceObj != null) {
                CheckReflectUtil.invokeMethodWithObj(instanceObj, "close");
            }
        }
        return result;
    }
    
    /**
     * 脚本是否已经按照规定格式化
     * @param script
     * @return
     */
    public static boolean scriptIsInFormart(String script) {
        // Defaults to true, so a SQL Server script always counts as formatted.
        boolean isIn = true;
        String dbtype = getDataBaseName();
        if("mysql".equalsIgnoreCase(dbtype)) {
            // Matches the "-- DELIMITER GO --" header that formartMysqlScript writes.
            isIn =  script.indexOf("DELIMITER GO") != -1;
        } else if("sqlserver".equalsIgnoreCase(dbtype)) {
            // 不做处理
        } else {
            // Any other database, including an unrecognised name, needs the "-- BEGIN" marker
            // written by formartOracleScript, with or without the space.
            isIn = script.indexOf("-- BEGIN") != -1 || script.indexOf("--BEGIN") != -1;
        }
        return isIn;
    }
    
    /**
     * 格式化脚本
     * @param script
     * @return
     */
    public static String formartScript(String script) {
        // Pairs with scriptIsInFormart: when both calls see the same database name, a script
        // formatted here for MySQL or a non-SQL Server database then passes that check.
        String dbtype = getDataBaseName();
        if("mysql".equalsIgnoreCase(dbtype)) {
            script =  formartMysqlScript(script);
        } else if("sqlserver".equalsIgnoreCase(dbtype)) {
            // 不做处理
        } else {
            script = formartOracleScript(script);
        }
        return script;
    }
    
    /**
     * 格式化Mysql脚本
     * @param script
     * @return
     */
    private static String formartMysqlScript(String script) {
        // Makes the statements the body of a temporary procedure update_col, which is dropped,
        // created, called and dropped again, with each step closed by a GO line to match the MySQL
        // delimiter in excuteScript. The script is pasted unchanged between BEGIN and END;, so it
        // has to be valid procedure-body SQL ending in a line break.
        StringBuffer buffer = new StringBuffer();
        buffer.append("-- DELIMITER GO --\n");
        buffer.append("drop procedure if exists update_col;\n");
        buffer.append("GO\n");
        buffer.append("create procedure update_col()\n");
        buffer.append("BEGIN\n");
        buffer.append(script);
        buffer.append("END;\n");
        buffer.append("GO\n");
        buffer.append("call update_col();\n");
        buffer.append("GO\n");
        buffer.append("drop procedure if exists update_col;\n");
        buffer.append("GO\n");
        buffer.append("-- DELIMITER ; --\n");
        return buffer.toString();
    }
    
    /**
     * 格式Oracle脚本
     * @param script
     * @return
     */
    private static String formartOracleScript(String script) {
        // Encloses the statements in a Begin/End; block between "-- BEGIN" and "-- END;" comment
        // lines; for the script "x := 1;\n" the result is "-- BEGIN\n\nBegin\nx := 1;\nEnd;\n\n--
        // END;". The script must end with a line break, since "End;" follows it directly.
        StringBuffer buffer = new StringBuffer();
        buffer.append("-- BEGIN\n");
        buffer.append("\n");
        buffer.append("Begin\n");
        buffer.append(script);
        buffer.append("End;\n");
        buffer.append("\n");
        buffer.append("-- END;");
        return buffer.toString();
    }
}
