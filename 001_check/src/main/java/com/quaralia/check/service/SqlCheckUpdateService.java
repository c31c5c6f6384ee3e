/*
 * Finds SQL update scripts on the classpath and runs them against the current database, reaching
 * every framework class through reflection. checkExecute gets the database type name, then walks
 * each component directory under script/ and each of its time directories from last to first. For
 * each time directory it requires one check script and one update script prefixed with the
 * database name. The check query is run through isNeedUpdateSql, and only when it returns 0 (or is
 * empty) does doUpdate execute the update script with a delimiter chosen by database type.
 * Failures are logged, and a status message is returned instead of an exception.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测并执行各组件 script 目录下的数据库更新脚本
 */
public class SqlCheckUpdateService
{

    private static final Logger logger = LoggerFactory.getLogger(SqlCheckUpdateService.class);

    /**
     * Delegates to checkExecute and returns its status message.
     */
    public String checkSqlExecute() {
        return this.checkExecute();
    }

    /**
     * 按组件、按时间目录倒序检测并执行当前数据库类型对应的脚本
     */
    public String checkExecute() {
        try {
            // Gets the database type name by calling getFrameDs on DataSourceFactory and then
            // getDatabase on the result; this name selects script files by prefix and picks the
            // delimiter in doUpdate.
            String database = (String)CheckReflectUtil
                    .invokeMethodWithObj(
                            CheckReflectUtil.invokeStaticMethod("com.quaralia.database.jdbc.config.DataSourceFactory",
                                    "getFrameDs", new Object[0]),
                            "getDatabase");
        // With no database type nothing runs, yet the method still returns the success message.
        if(CheckStringUtil.isEmpty(database)){
            logger.warn("没有检测到当前运行的数据库类型，请确认jdbc相关配置是否正常！");
        }else {
            // Each entry under script/ is treated as a component directory.
            List<Object> components = getResourceList("script/*");
            for (Object component : components) {
                String comName = getResourceName(component);
                logger.debug("当前初始化的组件：" + comName);
                List<Object> times = getResourceList("script/" + comName + "/*");
                // Walks the time directories from the last entry to the first; with three entries
                // the indices visited are 2, 1, 0.
                int length = times.size() - 1;
                for (int i = length; i > -1; i--) {
                    String time = getResourceName(times.get(i));
                    logger.debug("执行到该组件：" + time + "的脚本");
                    // Matches files like script/<component>/<time>/<database>_*.sql, so only the
                    // current database's scripts are picked.
                    List<Object> scripts= getResourceList("script/" + comName + "/" + time + "/" + database
                                + "_*.sql");
                    // Exactly two matching files are required; any other count skips only this
                    // time directory.
                    if(scripts.size()!=2){
                        logger.error("组件脚本开发没有遵守规范，请检查!");
                        continue;
                    }
                    //首先是校验检测脚本，然后在执行实际的脚本
                    Object checkSql = scripts.get(0);
                    boolean need = isNeedUpdateSql(getResourceName(checkSql), getResourceContent(checkSql));
                    if (need) {
                        String scName = getResourceName(scripts.get(1));
                        logger.debug("执行到脚本：" + scName);
                        String fileContent = getResourceContent(scripts.get(1));
                        logger.debug("脚本内容：" + fileContent);
                        doUpdate(scName, fileContent, database);
                    }
                }
            }
        }
        return "脚本检测更新成功";
        }catch (Exception e){
            logger.error("脚本检测更新出现问题,原因：" + e.getMessage(), e);
        }
        return "脚本检测更新失败";
    }

    /**
     * Returns the resources matching a pattern by calling EpResourceUtil.getAllResourceList
     * reflectively.
     */
    private static List<Object> getResourceList(String url) {
        return (List<Object>) CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.file.EpResourceUtil",
                "getAllResourceList", new Object[] { url });
    }

    private static String getResourceName(Object resource) throws ClassNotFoundException {
        // Names Spring's Resource interface as the parameter type for the reflective lookup of
        // getFileName.
        return (String) CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.file.EpResourceUtil",
                "getFileName", new Object[] { resource }, new Class[] { Class.forName("org.springframework.core.io.Resource") });
    }

    private static String getResourceContent(Object resource) throws ClassNotFoundException {
        // Reads the resource stream into bytes and decodes them with the platform default charset.
        return new String(
                CheckSysFileUtil
                        .getContentFromInputStream((InputStream) CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.file.EpResourceUtil",
                        "getInputStream", new Object[] {resource} ,new Class[] { Class.forName("org.springframework.core.io.Resource") })));
    }

    /**
     * 更新数据库的脚本
     * 
     * @param sqlPath
     *            脚本的路径
     * @param updateSqlContent
     *            脚本的内容
     * @param dbName
     *            数据库类型，决定脚本分隔符
     */
    private void doUpdate(String sqlPath, String updateSqlContent, String dbName) {
        // This delimiter is passed to executeCommand along with the script to split it into
        // statements.
        String delimiterStr = "/* GO */";
        // mysql or sqlserver, in any letter case, use a bare GO; every other type uses the
        // commented form.
        if ("mysql".equalsIgnoreCase(dbName) || "sqlserver".equalsIgnoreCase(dbName)) {
            delimiterStr = "GO";
        }
        try {
            CheckReflectUtil.invokeMethodWithObjHasParame(CheckReflectUtil.invokeStaticMethod("com.quaralia.core.dao.CommonDao", "getInstance", new Object[0]),
                    "executeCommand", new Object[] { updateSqlContent, delimiterStr });
        }
        catch (Exception e) {
            // The failure is logged and not rethrown, so the scan continues with the next time
            // directory.
            logger.error("更新脚本执行出错了,文件路径:" + sqlPath + " 原因：" + e.getMessage(), e);
        }
    }

    /**
     * 检测脚本是否已经执行
     * 
     * @param sqlPath
     *            脚本的路径
     * @param checkSqlContent
     *            检测脚本的内容
     * @return 检测结果为0时返回true，表示需要执行更新脚本
     */
    private boolean isNeedUpdateSql(String sqlPath, String checkSqlContent) {
        boolean isNeed = false;
        try {
            // Builds one statement from the check script: lines starting with -- and empty lines
            // are dropped, the rest are joined with spaces, and one trailing semicolon is removed.
            // For "-- check\nSELECT COUNT(*) FROM t;" the query becomes "SELECT COUNT(*) FROM t".
            List<String> list = Arrays.asList(checkSqlContent.split("\\n"));
            String sql = "";
            for (String str : list) {
                if (!str.startsWith("--") && CheckStringUtil.isNotEmpty(str)) {
                    sql += " " + str;
                }
                sql = sql.trim();
            }
            if (sql.trim().endsWith(";")) {
                sql = sql.trim().substring(0, sql.trim().length() - 1);
            }

            Integer count = Integer.valueOf("0");
            // An empty query leaves count at 0, so a check script with only comments always
            // triggers the update.
            if(CheckStringUtil.isNotEmpty(sql.trim())){
            count = (Integer) CheckReflectUtil.invokeMethodWithObjHasParame(
                            CheckReflectUtil.invokeStaticMethod("com.quaralia.core.dao.CommonDao", "getInstance", new Object[0]), "queryInt",
                            new Object[] { sql.trim(), new Object[0] });
            }
            if (count == 0) {
                isNeed = true;
            }

        }
        catch (Exception e) {
            // On any error isNeed stays false, so the update script is skipped.
            logger.error("检测脚本执行出错了,文件路径:" + sqlPath + " 原因：" + e.getMessage(), e);
        }
        finally {
            // Closes the CommonDao instance after every check, whether the query ran, was skipped
            // or failed.
            CheckReflectUtil.invokeMethodWithObj(CheckReflectUtil.invokeStaticMethod("com.quaralia.core.dao.CommonDao", "getInstance", new Object[0]), "close");
        }
        return isNeed;
    }
}
