/*
 * Checks and applies database upgrade scripts, and reports framework data problems for the check
 * pages. checkSql and checkSqlbasic pick a script root, getAllSqlInfo and getAllSqlInfoWithoutKey
 * list its numbered subfolders, and getCheckResult with isCheck runs each folder's check query to
 * label it. updateSql later runs a chosen upgrade script through Ant's SQLExec. The datalist field
 * is rebuilt by each scan and returned to callers, while delimiterStr is written during a scan and
 * read by updateSql, so an update uses the delimiter for the database seen by this instance's last
 * scan. checkData runs fixed consistency queries whose repair statements are the only text
 * excuteSql will execute; checkViewClob and the static helpers read database metadata.
 */
package com.quaralia.check.service;

import com.alibaba.druid.pool.DruidDataSource;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.model.CheckTableStruct;
import com.quaralia.check.plugin.DruidPlugin;
import com.quaralia.check.plugin.IPlugin;
import com.quaralia.check.plugin.RecordPlugin;
import com.quaralia.check.servlet.CheckServlet;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlService {
    private static final Logger logger = LoggerFactory.getLogger(SqlService.class);
    /**
     * Result of the latest scan. getAllSqlInfoWithoutKey replaces it with a new list and
     * getAllSqlInfo appends to that same list, so the list returned by one call is the object held
     * here until the next scan.
     */
    private List<Map<String, String>> datalist = new ArrayList<>();
    /**
     * Statement separator for SQLExec. getCheckResult sets it from the database name and updateSql
     * reads it; it stays null on an instance whose scan never reached getCheckResult.
     */
    private String delimiterStr;
    /**
     * Used only through reflection. When the class is not on the classpath, the key lookup and the
     * path decryption are skipped and plain values are used.
     */
    private static final String SM2CLIENTUTILCLASS = "com.quaralia.core.utils.security.crypto.sm.sm2.SM2ClientUtil";

    /**
     * 检查sql更新
     */
    public List<Map<String, String>> checkSql(String sqlFolder) {

        // With a folder name the root is <deploy war>/check/<sqlFolder>. Otherwise check/脚本更新 is
        // preferred, and docs/脚本更新 is the fallback when it does not exist. Mode -1 yields one
        // result map per subfolder plus a final map holding sm2PubKey.
        if (CheckStringUtil.isNotEmpty(sqlFolder)) {
            datalist = getAllSqlInfo(CheckSysFileUtil.createFile(CheckClassPathUtil.getDeployWarPath() + "check"
                    + File.separatorChar + sqlFolder), -1);
        }
        else {
            File file = CheckSysFileUtil
                    .createFile(CheckClassPathUtil.getDeployWarPath() + "check" + File.separatorChar + "脚本更新");
            if (file.exists()) {
                datalist = getAllSqlInfo(file, -1);
            }
            else {
                // docs/脚本更新 is used without an existence check. If it is missing as well,
                // listFiles gives null and the result holds only the sm2PubKey map.
                datalist = getAllSqlInfo(
                        CheckSysFileUtil.createFile(
                                CheckClassPathUtil.getDeployWarPath() + "docs" + File.separatorChar + "脚本更新"),
                        -1);
            }
        }
        return datalist;
    }

    /**
     * 检查全部sql是否已更新
     */
    public List<Map<String, String>> checkSqlbasic(String sqlFolder) {

        // Same folder selection as checkSql, but mode 1 reduces all subfolders to a single map
        // whose pass value is 1 or 0, and no sm2PubKey map is appended.
        if (CheckStringUtil.isNotEmpty(sqlFolder)) {
            datalist = getAllSqlInfo(CheckSysFileUtil.createFile(CheckClassPathUtil.getDeployWarPath() + "check"
                    + File.separatorChar + sqlFolder), 1);
        }
        else {
            File file = CheckSysFileUtil
                    .createFile(CheckClassPathUtil.getDeployWarPath() + "check" + File.separatorChar + "脚本更新");
            if (file.exists()) {
                datalist = getAllSqlInfo(file, 1);
            }
            else {
                datalist = getAllSqlInfo(
                        CheckSysFileUtil.createFile(
                                CheckClassPathUtil.getDeployWarPath() + "docs" + File.separatorChar + "脚本更新"),
                        1);
            }
        }
        return datalist;
    }

    /**
     * 获取脚本目录下各文件夹的检查结果
     */
    public List<Map<String, String>> getAllSqlInfoWithoutKey(File libfile, int n) {
        // Starts a fresh list on each call, so results from an earlier scan never carry into this
        // one. The catch below returns whatever had been added before a failure.
        datalist = new ArrayList<>();

        List<File> filepathlist = new ArrayList<>();
        try {
            File[] files = libfile.listFiles();
            // A missing or unreadable directory gives null here, which leaves the result empty
            // instead of throwing.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        // Only directories count as script folders, and these three names are
                        // skipped.
                        if ("history".equals(f.getName()) || "demo".equals(f.getName())
                                || "example".equals(f.getName())) {
                            continue;
                        }
                        filepathlist.add(f);
                    }
                }
                // 按照名称中的数字倒序排序
                if (filepathlist != null && !filepathlist.isEmpty()) {
                    // Orders folders by the number in their names, highest first. A fully numeric
                    // name is parsed directly; otherwise the number CheckStringUtil.getNum
                    // extracts is used, and a name with no usable number counts as 0 and sorts
                    // last. For example, folders named 7, v12 and misc compare as 7, 12 and 0,
                    // giving v12, 7, misc. A digit run too long for an int makes parseInt throw,
                    // which aborts the sort and reaches the catch with nothing added.
                    Collections.sort(filepathlist, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            Integer id1 = 0;
                            Integer id2 = 0;
                            if (CheckStringUtil.isNum(o1.getName())) {
                                id1 = Integer.parseInt(o1.getName());
                            }
                            else {
                                String numStr = CheckStringUtil.getNum(o1.getName());
                                if (CheckStringUtil.isNotEmpty(numStr) && CheckStringUtil.isNum(numStr)) {
                                    id1 = Integer.parseInt(numStr);
                                }
                            }

                            if (CheckStringUtil.isNum(o2.getName())) {
                                id2 = Integer.parseInt(o2.getName());
                            }
                            else {
                                String numStr = CheckStringUtil.getNum(o2.getName());
                                if (CheckStringUtil.isNotEmpty(numStr) && CheckStringUtil.isNum(numStr)) {
                                    id2 = Integer.parseInt(numStr);
                                }
                            }
                            // Comparing id2 to id1, rather than id1 to id2, gives descending
                            // order.
                            return id2.compareTo(id1);
                        }
                    });
                }
                // Mode -1 checks each folder and adds one map per folder. Mode 1 adds one summary
                // map. Any other n adds nothing.
                if (n == -1) {
                    n = filepathlist.size();// 检查全部脚本
                    for (int j = 0; j < n; j++) {
                        datalist.add(getCheckResult(filepathlist.get(j)));
                    }
                }
                else if (n == 1) {
                    datalist.add(basicinfocheck(filepathlist));// 检查全部脚本是否都已更新
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return datalist;

    }

    /**
     * getAllSqlInfoWithoutKey fills the datalist field; its return value is ignored because this
     * method keeps appending to that same field. In mode -1 a final map carrying sm2PubKey is
     * always appended. The key stays empty when the class is absent or any reflective step fails,
     * since both catch blocks swallow the error.
     */
    public List<Map<String, String>> getAllSqlInfo(File libfile, int n) {
        Class<?> sm2ClientUtil = null;
        getAllSqlInfoWithoutKey(libfile, n);
        if (n == -1) {
            String sm2PubKey = "";
            if (CheckClassUtil.isExistClass(SM2CLIENTUTILCLASS)) {
                try {

                    sm2ClientUtil = CheckClassUtil.getClass(SM2CLIENTUTILCLASS);
                    Class<?> epointFrameDsManagerClass = CheckClassUtil.getClass("com.quaralia.core.EpointFrameDsManager");
                    Method commit = CheckReflectUtil.findMethod(epointFrameDsManagerClass, "commit", null);
                    Method close = CheckReflectUtil.findMethod(epointFrameDsManagerClass, "close", null);
                    Method getInstance = CheckReflectUtil.findMethod(sm2ClientUtil, "getInstance", null);
                    Method getSm2PubKey = CheckReflectUtil.findMethod(sm2ClientUtil, "getSm2PubKey", new Class<?>[0]);
                    try {
                        // The commit and close methods of the manager class bracket the key
                        // lookup. close runs in finally even when getInstance or getSm2PubKey
                        // throws.
                        CheckReflectUtil.invokeMethod(commit, null);
                        Object clz = CheckReflectUtil.invokeMethod(getInstance, null);
                        sm2PubKey = (String) CheckReflectUtil.invokeMethod(getSm2PubKey, clz);
                    }
                    catch (Exception e) {
                    }
                    finally {
                        CheckReflectUtil.invokeMethod(close, null);
                    }
                }
                catch (Exception e) {
                }
            }
            // Appended after the folder maps, so consumers find the key in the last element of the
            // list.
            Map<String, String> date = new HashMap<String, String>();
            date.put("sm2PubKey", sm2PubKey);
            datalist.add(date);

        }
        return datalist;
    }

    /**
     * 检查所有脚本是否都已更新
     */
    private Map<String, String> basicinfocheck(List<File> filepathlist) throws IOException {
        // Returns a map holding only pass. It is 1 unless some folder's check label contains 未更新;
        // then it is 0 and the loop stops at that folder. An error label from isCheck does not
        // contain that text, so it does not fail the check. getCheckResult always sets check, so
        // the get here never returns null. Each folder's check query is run again here.
        String pass = "1";//成功：1失败：0
        Map<String, String> result = new HashMap<String, String>();
        for (File file : filepathlist) {
            if (getCheckResult(file).get("check").indexOf("未更新") != -1) {//如果里面带有“未更新”字样
                pass = "0";
                break;
            }
        }
        result.put("pass", pass);
        return result;
    }

    private Map<String, String> getCheckResult(File file) throws IOException {

        String dbName = "";
        // Takes the database name from the first RecordPlugin registered with the servlet; if
        // there is none, dbName stays empty.
        List<IPlugin> plugins = CheckServlet.getPLUGINS();
        for (IPlugin plugin : plugins) {
            if (plugin instanceof RecordPlugin) {
                dbName = ((RecordPlugin) plugin).getDatebaseName();
                break;
            }
        }

        Map<String, String> date = new HashMap<String, String>();
        // Each result map carries dateDir (the folder name), an optional description, check,
        // optional path and update, and an error that is always empty.
        date.put("dateDir", file.getName());
        File[] sqlFiles = CheckSysFileUtil.createFile(file.getPath()).listFiles();
        // The lowercased copy builds file names such as oracle_Check.sql; the file name tests
        // below ignore case anyway.
        String strDBType = CheckStringUtil.toLowerCase(dbName);
        // 增量更新脚本包
        List<String> generalDBTypes = Arrays.asList("mysql", "sqlserver", "oracle");

        delimiterStr = ("mysql".equalsIgnoreCase(dbName) || "sqlserver".equalsIgnoreCase(dbName)) ? "GO"
                : "/* GO */";

        // 非通用数据库且未提供对应的检查脚本时，使用oracle的脚本
        if (true == (!generalDBTypes.contains(strDBType)
                && !CheckSysFileUtil.isExist(file.getPath() + "/" + strDBType + "_Check_Frame.sql", false)
                && !CheckSysFileUtil.isExist(file.getPath() + "/" + strDBType + "_Check.sql", false))) {
            // A database outside mysql, sqlserver and oracle that has neither
            // <type>_Check_Frame.sql nor <type>_Check.sql in this folder uses the oracle scripts.
            // For example, a type abc with no abc_Check.sql here reads oracle_Check.sql or
            // ora_Check_Frame.sql instead.
            strDBType = "oracle";
        }

        for (File sql : sqlFiles) {
            // A .txt file becomes the description. If there are several, the last one listed wins,
            // and listFiles gives no fixed order.
            if (sql.isFile() && sql.getName().endsWith(".txt")) {
                date.put("description", CheckSysFileUtil.getContentFromSystemByReader(sql.getPath(), "UTF-8"));
            }
            if (sql.isFile() && sql.getName().endsWith(".sql")) {
                // Any .sql name containing _Check is a check query and is never an upgrade script;
                // the continue also keeps other databases' check files out of the update branch.
                // For oracle, ora_Check_Frame.sql is accepted alongside oracle_Check.sql and
                // oracle_Check_Frame.sql, and for sqlserver, sql_Check_Frame.sql.
                if (sql.getName().indexOf("_Check") != -1) {
                    if (sql.getName().equalsIgnoreCase(strDBType + "_Check.sql")
                            || sql.getName().equalsIgnoreCase(strDBType + "_Check_Frame.sql")
                            // oracle和ora是一种数据库
                            || ("oracle".equalsIgnoreCase(strDBType)
                                    && sql.getName().equalsIgnoreCase("ora_Check_Frame.sql"))
                            // sqlserver和sql是一种数据库
                            || ("sqlserver".equalsIgnoreCase(strDBType)
                                    && sql.getName().equalsIgnoreCase("sql_Check_Frame.sql"))) {
                        date.put("check", isCheck(sql));
                    }
                    continue;
                }

                if (sql.getName().equalsIgnoreCase(strDBType + ".sql")
                        || sql.getName().equalsIgnoreCase(strDBType + "_Frame.sql")
                        // oracle和ora是一种数据库
                        || ("oracle".equalsIgnoreCase(strDBType) && sql.getName().equalsIgnoreCase("ora_Frame.sql"))
                        // sqlserver和sql是一种数据库
                        || ("sqlserver".equalsIgnoreCase(strDBType)
                                && sql.getName().equalsIgnoreCase("sql_Frame.sql"))) {
                    // 相对check目录的路径，更新脚本时据此找到脚本（docs下的脚本为../docs/...）
                    date.put("path", CheckSysFileUtil.createFile(CheckClassPathUtil.getDeployWarPath() + "check")
                            .toPath().relativize(sql.toPath()).toString());
                    // update holds the full script text for display. If several names match, the
                    // last one listed overwrites both path and update.
                    date.put("update", CheckSysFileUtil.getContentFromSystemByReader(sql.getPath(), "UTF-8"));
                }
            }
        }
        // A folder lacking either a check query or an upgrade script is reported as 无需更新. This
        // also overwrites a check result when there is no upgrade script to run.
        if (!date.keySet().contains("check") || !date.keySet().contains("path")) {
            date.put("check", "<font color=\"blue\">无需更新</font>");
        }
        date.put("error", "");
        return date;
    }

    /**
     * Builds one statement from the check file and turns its integer result into a label. Comment
     * lines and empty lines are dropped, the rest are joined with single spaces, and one trailing
     * semicolon is removed. For example, the lines '-- check', 'select count(1) from t' and 'where
     * c = 1;' become 'select count(1) from t where c = 1'. A result of 0 gives the red 未更新 label;
     * any other count gives 已更新.
     */
    private String isCheck(File file) {
        try {
            List<String> list = CheckSysFileUtil.getContentFromSystemByLine(file.getPath(), "UTF-8");
            String sql = "";
            for (String line : list) {
                // Only lines whose very first characters are -- are skipped, so an indented
                // comment line stays in the statement.
                if (!line.startsWith("--") && CheckStringUtil.isNotEmpty(line)) {
                    sql += " " + line;
                }
                sql = sql.trim();
            }
            // A file with only comments or blank lines reports 无需更新 without touching the database.
            if (CheckStringUtil.isEmpty(sql)) {
                return "<font color=\"blue\">无需更新</font>";
            }
            else {
                if (sql.trim().endsWith(";"))
                    sql = sql.trim().substring(0, sql.trim().length() - 1);

                Integer count = 0;
                if (CheckStringUtil.isNotEmpty(sql.trim())) {
                    // The statement is expected to return a single number. Any exception from the
                    // query falls through to the catch and yields the orange error label.
                    count = CheckSqlUtil.queryInt(sql.trim());
                }
                return 0 == count ? "<font color=\"red\">未更新</font>" : "已更新";
            }
        }
        catch (Exception e) {
            // Logs the file path with the exception, so a broken check script can be located.
            logger.error("脚本是否更新检测出错了,查询脚本文件路径:" + file.getPath(), e);
            return "<font color=\"orange\">出错了!</font>";
        }
    }

    /**
     * 更新脚本
     */
    public Map<String, Object> updateSql(String filepath) {
        // The result map holds only result: Ok, 非法地址 for a rejected path, or 出错了 when reading or
        // execution throws.
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // filepath is taken relative to <deploy war>/check, matching the path value written by
            // getCheckResult.
            String fileabsoutepath = CheckClassPathUtil.getDeployWarPath() + "check" + File.separatorChar + filepath;
            // 只执行check目录或docs/脚本更新目录中的脚本（按解码后的路径判断，与执行的文件一致）
            String decodedPath = CheckSysFileUtil.createFile(fileabsoutepath).getPath();
            // Because && binds tighter than ||, the request is rejected when the file does not
            // exist or when it lies in neither the check directory nor docs/脚本更新. A path such as
            // ../../x.sql, which leaves both, is refused before anything is read.
            if (!CheckSysFileUtil.isExist(fileabsoutepath, false)
                    || !CheckSysFileUtil.isWithinDirectory(CheckClassPathUtil.getDeployWarPath() + "check", decodedPath)
                            && !CheckSysFileUtil.isWithinDirectory(CheckClassPathUtil.getDeployWarPath() + "docs"
                                    + File.separatorChar + "脚本更新", decodedPath)) {
                result.put("result", "非法地址");
                return result;
            }
            File sqlfile = CheckSysFileUtil.createFile(fileabsoutepath);
            // The whole script is read as text only to test its format. A well-formed file is
            // passed to SQLExec as the file itself; otherwise the formatted text is passed.
            String script = CheckSysFileUtil.getContentFromSystemByReader(fileabsoutepath);

            SQLExec sqlExec = new SQLExec();
            // SQLExec opens its own JDBC connection, so it gets the driver, URL and credentials of
            // the pooled data source rather than a connection from the pool. The cast requires
            // that data source to be a DruidDataSource.
            DruidDataSource druidDataSource = (DruidDataSource) Db.use().getDataSourceConfig().getDataSource();
            sqlExec.setDriver(druidDataSource.getDriverClassName());
            sqlExec.setUrl(druidDataSource.getUrl());
            sqlExec.setUserid(druidDataSource.getUsername());
            sqlExec.setPassword(druidDataSource.getPassword());

            if (CheckSqlUtil.scriptIsInFormart(script)) {
                sqlExec.setSrc(sqlfile);
            }
            else {
                // 对不符合规范的脚本先格式化
                sqlExec.addText(CheckSqlUtil.formartScript(script));
            }
            // The delimiter comes from the last getCheckResult call on this instance.
            sqlExec.setDelimiter(delimiterStr);
            sqlExec.setDescription("null");
            sqlExec.setEncoding("UTF-8");
            sqlExec.setPrint(false);
            // SQLExec is an Ant task and needs a Project set before execute. Print is off, so
            // query results are not written out.
            sqlExec.setProject(new Project());
            sqlExec.execute();
        }
        catch (Exception e) {
            e.printStackTrace();
            result.put("result", "出错了");
            return result;
        }

        result.put("result", "Ok");
        return result;
    }

    /**
     * The filepath parameter may arrive SM2-encrypted. When the SM2 class exists, it is decrypted
     * through reflection between the manager's commit and close calls. An empty result, a missing
     * class or any swallowed failure falls back to the raw parameter, so both plain and encrypted
     * paths reach updateSql(String), whose directory test applies either way.
     */
    public Map<String, Object> updateSql(HttpServletRequest request) {
        String filepath = "";
        if (CheckClassUtil.isExistClass(SM2CLIENTUTILCLASS)) {
            Class<?> sm2ClientUtil = null;
            try {
                sm2ClientUtil = CheckClassUtil.getClass(SM2CLIENTUTILCLASS);
                Class<?> epointFrameDsManagerClass = CheckClassUtil.getClass("com.quaralia.core.EpointFrameDsManager");
                Method commit = CheckReflectUtil.findMethod(epointFrameDsManagerClass, "commit", null);
                Method close = CheckReflectUtil.findMethod(epointFrameDsManagerClass, "close", null);
                Method getInstance = CheckReflectUtil.findMethod(sm2ClientUtil, "getInstance", null);
                Method decrypt = CheckReflectUtil.findMethod(sm2ClientUtil, "decrypt", String.class);
                try {
                    CheckReflectUtil.invokeMethod(commit, null);
                    Object clz = CheckReflectUtil.invokeMethod(getInstance, null);
                    filepath = (String) CheckReflectUtil.invokeMethod(decrypt, clz, request.getParameter("filepath"));
                }
                catch (Exception e) {

                }
                finally {
                    CheckReflectUtil.invokeMethod(close, null);
                }
            }
            catch (Exception e) {
            }
        }
        if (CheckStringUtil.isEmpty(filepath)) {
            filepath = request.getParameter("filepath");
        }
        return updateSql(filepath);

    }

    /**
     * Runs fixed consistency queries against the framework tables. Each query that returns rows
     * adds a map with type (the table), checkSql (the offending ids), method (advice text) and
     * excutesql (a repair statement, or empty when the fix must be done by hand). An empty list
     * means no problem was found. excuteSql calls this again to validate its input, so all the
     * queries run on every execute request.
     */
    public List<Map<String, Object>> checkData() {

        List<Map<String, Object>> datelist = new ArrayList<>();

        // Extension rows whose user no longer exists; the offered fix deletes them.
        List<String> listfue = CheckSqlUtil.query(
                "SELECT userguid FROM frame_user_extendinfo WHERE userguid NOT IN (SELECT userguid FROM frame_user)");

        if (!listfue.isEmpty()) {
            Map<String, Object> mpEx = new HashMap<String, Object>();
            mpEx.put("type", "Frame_User_Extendinfo");
            mpEx.put("checkSql", listfue);
            mpEx.put("method", "确定frame_user_extendinfo对应的用户扩展信息是否有用，无用的话删除不存在对应用户的用户扩展信息");
            mpEx.put("excutesql",
                    "delete FROM frame_user_extendinfo WHERE userguid NOT IN (SELECT userguid FROM frame_user)");
            datelist.add(mpEx);
        }

        // Users lacking an extension row; the fix inserts one with only userguid filled.
        List<String> listfu = CheckSqlUtil.query(
                "SELECT userguid FROM frame_user WHERE userguid NOT IN (SELECT userguid FROM frame_user_extendinfo)");
        if (!listfu.isEmpty()) {
            Map<String, Object> mpEx = new HashMap<String, Object>();
            mpEx.put("type", "Frame_User");
            mpEx.put("checkSql", listfu);
            mpEx.put("method", "补全用户扩展信息表frame_user_extendinfo");
            mpEx.put("excutesql",
                    "insert into frame_user_extendinfo(userguid) select userguid FROM frame_user WHERE userguid NOT IN (SELECT userguid FROM frame_user_extendinfo)");
            datelist.add(mpEx);
        }

        // Users whose department is missing. The offered delete removes those users themselves,
        // which is why the advice asks for care.
        List<String> userlist = CheckSqlUtil
                .query("SELECT userguid FROM frame_user WHERE ouguid not in( select ouguid from frame_ou)");
        if (!userlist.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<String, Object>();
            mpOu.put("type", "Frame_User");
            mpOu.put("checkSql", userlist);
            mpOu.put("method",
                    "确认用户是否有用，如果确认用户有用修改对应的部门guid（ouguid）或者先默认一个部门guid（ouguid）后续再调整，如果确认无用删除该用户（谨慎）");
            mpOu.put("excutesql", "delete FROM frame_user WHERE ouguid not in( select ouguid from frame_ou)");
            datelist.add(mpOu);
        }

        // Each secondary-department row whose (userguid, ouguid) pair occurs more than once
        // contributes its ouguid, so a doubled pair is listed twice. No automatic fix is offered.
        final String dirtySql = "SELECT a.ouguid FROM Frame_User_SecondOU a,(select userguid, ouguid from Frame_User_SecondOU group by userguid, ouguid having count(1)>1) b where a.userguid=b.userguid AND a.ouguid=b.ouguid";
        List<String> dirtyList = CheckSqlUtil.query(dirtySql);
        if (dirtyList != null && !dirtyList.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<>();
            mpOu.put("type", "Frame_User_SecondOU");
            mpOu.put("checkSql", dirtyList);
            mpOu.put("method", "请检查兼职表中的是否有(userguid, ouguid)的组合唯一键。");
            mpOu.put("excutesql", "");
            datelist.add(mpOu);
        }

        // Departments missing an extension row, or with a null key or name. The fix inserts only
        // the missing extension rows, so rows with a null key or name stay listed after it runs.
        List<String> listou = CheckSqlUtil.query(
                "SELECT ouguid FROM frame_ou WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou_extendinfo) or ouguid is null or ouname is null");
        if (!listou.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<String, Object>();
            mpOu.put("type", "Frame_Ou");
            mpOu.put("checkSql", listou);
            mpOu.put("method", "补全部门扩展信息表frame_ou_extendinfo");
            mpOu.put("excutesql",
                    "insert into frame_ou_extendinfo(ouguid) select ouguid FROM frame_ou WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou_extendinfo)");
            datelist.add(mpOu);
        }

        // Extension rows whose department is gone, or whose ouguid is null; the delete removes the
        // orphans.
        List<String> listouex = CheckSqlUtil.query(
                "SELECT ouguid FROM frame_ou_extendinfo WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou) or ouguid is null");
        if (!listouex.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<String, Object>();
            mpOu.put("type", "Frame_Ou_Extendinfo");
            mpOu.put("checkSql", listouex);
            mpOu.put("method", "确定frame_ou_extendinfo对应的部门扩展信息是否有用，无用的话删除不存在对应部门的部门扩展信息");
            mpOu.put("excutesql", "delete FROM frame_ou_extendinfo WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou)");
            datelist.add(mpOu);
        }

        String dirtySqlRole = "";
        // The duplicate test for user-role links depends on whether frame_userrolerelation has a
        // dimensionguid column. When it does, two rows count as the same only if ouguid and
        // dimensionguid are both null or both equal, because plain equality never matches two
        // nulls.
        boolean isExist = isColumnExist(CheckSqlUtil.getDataBaseName(), "frame_userrolerelation", "dimensionguid");
        if (isExist) {
            dirtySqlRole = "select a.roleguid from Frame_UserRoleRelation a, "
                    + "(select userguid, roleguid, ouguid,dimensionguid from frame_userrolerelation "
                    + "group by userguid, roleguid,ouguid,dimensionguid having count(1)>1) b where "
                    + "a.userguid=b.userguid AND a.roleguid=b.roleguid AND "
                    + "(a.ouguid IS NULL AND b.ouguid IS NULL OR (a.ouguid IS not NULL and b.ouguid IS not NULL and a.ouguid = b.ouguid)) AND "
                    + "(   a.dimensionguid IS NULL AND b.dimensionguid IS NULL OR"
                    + "(a.dimensionguid IS not NULL and b.dimensionguid IS not NULL and a.dimensionguid = b.dimensionguid)) ";
        }
        else {
            // Without that column, a duplicate is any repeated (userguid, roleguid) pair.
            dirtySqlRole = "select a.roleguid from Frame_UserRoleRelation a, "
                    + "(select userguid, roleguid from frame_userrolerelation group by userguid, roleguid having count(1)>1) b where "
                    + "a.userguid=b.userguid AND a.roleguid=b.roleguid";
        }

        List<String> listuserole = CheckSqlUtil.query(dirtySqlRole);
        if (listuserole != null && !listuserole.isEmpty()) {
            Map<String, Object> mpRole = new HashMap<>();
            mpRole.put("type", "Frame_UserRoleRelation");
            mpRole.put("checkSql", listuserole);
            if (isExist) {
                mpRole.put("method",
                        "请检查用户角色关系表中的是否有(userguid, roleguid,ouguid,dimensionguid)的组合唯一键。");
            }
            else {
                mpRole.put("method", "请检查用户角色关系表中的是否有(userguid, roleguid)的组合唯一键。");
            }
            mpRole.put("excutesql", "");
            datelist.add(mpRole);
        }

        // The remaining checks only report; their excutesql is empty, apart from the Code_Items
        // entry.
        List<String> servicelist = CheckSqlUtil.query("SELECT serviceguid FROM frame_service WHERE servicename IS NULL");
        if (!servicelist.isEmpty()) {
            Map<String, Object> mpservice = new HashMap<String, Object>();
            mpservice.put("type", "Frame_Service");
            mpservice.put("checkSql", servicelist);
            mpservice.put("method", "请检查frame_service是否有servicename为null的脏数据");
            mpservice.put("excutesql", "");
            datelist.add(mpservice);
        }

        List<String> modulelist = CheckSqlUtil
                .query("SELECT moduleguid FROM frame_module WHERE modulename IS NULL or modulename = ''");
        if (!modulelist.isEmpty()) {
            Map<String, Object> mpmodule = new HashMap<String, Object>();
            mpmodule.put("type", "Frame_Module");
            mpmodule.put("checkSql", modulelist);
            mpmodule.put("method", "请检查Frame_Module表中是否存在modulename为空或null的脏数据");
            mpmodule.put("excutesql", "");
            datelist.add(mpmodule);
        }

        // Module codes used by more than one module; each such code appears once in the list.
        List<String> modulecodelist = CheckSqlUtil
                .query("select MODULECODE from frame_module GROUP BY MODULECODE HAVING count(1)>1");
        if (!modulecodelist.isEmpty()) {
            Map<String, Object> mpmodulecode = new HashMap<String, Object>();
            mpmodulecode.put("type", "Frame_Module");
            mpmodulecode.put("checkSql", modulecodelist);
            mpmodulecode.put("method", "请检查Frame_Module表中是否存在modulecode相同的两个模块");
            mpmodulecode.put("excutesql", "");
            datelist.add(mpmodulecode);
        }

        List<String> tbstructlist = CheckSqlUtil
                .query("select fieldname from TABLE_STRUCT  where tableid is null");
        if (!tbstructlist.isEmpty()) {
            Map<String, Object> mptbstruct = new HashMap<String, Object>();
            mptbstruct.put("type", "Table_Struct");
            mptbstruct.put("checkSql", tbstructlist);
            mptbstruct.put("method", "请检查Table_Struct表中是否存在tableid为空的脏数据");
            mptbstruct.put("excutesql", "");
            datelist.add(mptbstruct);
        }

        List<String> datasourcelist = CheckSqlUtil
                .query("select dsname from DataSource  where dstype is null or dstype = ''");
        if (!datasourcelist.isEmpty()) {
            Map<String, Object> mpdatasource = new HashMap<String, Object>();
            mpdatasource.put("type", "DataSource");
            mpdatasource.put("checkSql", datasourcelist);
            mpdatasource.put("method", "请检查DataSource表中是否存在数据源类型dstype为空的脏数据");
            mpdatasource.put("excutesql", "");
            datelist.add(mpdatasource);
        }

        // Code items whose codeid has no row in code_main.
        List<String> codeidlist = CheckSqlUtil
                .query("select itemid from  Code_Items  where  codeid not in  (select codeid  from code_main)");
        if (!codeidlist.isEmpty()) {
            Map<String, Object> mpdatasource = new HashMap<String, Object>();
            mpdatasource.put("type", "Code_Items");
            mpdatasource.put("checkSql", codeidlist);
            mpdatasource.put("method", "请检查Code_Items表中是否存在不依附于主表code_main的脏数据");
            mpdatasource.put("excutesql",
                    "select itemid from  Code_Items  where  codeid not in  (select codeid  from code_main)");
            datelist.add(mpdatasource);
        }

        return datelist;

    }

    /**
     * Runs the sql parameter only when it equals, character for character, the excutesql of an
     * entry that checkData reports at this moment; otherwise it returns 非法语句. An empty or missing
     * parameter runs nothing and still returns Ok, so empty excutesql values are never matched.
     */
    public Map<String, Object> excuteSql(HttpServletRequest request) {

        Map<String, Object> result = new HashMap<String, Object>();
        String sql = request.getParameter("sql");
        try {
            if (CheckStringUtil.isNotEmpty(sql)) {
                // 只执行框架数据检查给出的处理语句
                boolean offered = false;
                for (Map<String, Object> item : checkData()) {
                    // After a match, || short-circuits the equals test, but the loop still visits
                    // every entry.
                    offered = offered || sql.equals(item.get("excutesql"));
                }
                if (!offered) {
                    result.put("result", "非法语句");
                    return result;
                }
                CheckSqlUtil.excute(sql);
            }
        }
        catch (Exception e) {
            // Any exception from checkData or from the statement yields 出错了, with no detail.
            result.put("result", "出错了");
            return result;
        }
        result.put("result", "Ok");
        return result;

    }

    /**
     * 检查视图中是否存在clob等大字段类型的列
     *
     * @return
     */
    public List<Map<String, Object>> checkViewClob() {

        // Reports each view column whose JDBC DATA_TYPE code is in clobNumList. Each match adds
        // one map holding the lowercased view name and a CheckTableStruct with the column name,
        // type name and size.
        List<Map<String, Object>> illeagalViewStructMaps = new ArrayList<Map<String, Object>>();
        String dbName = CheckSqlUtil.getDataBaseName();
        // DATA_TYPE is read with getString, so the codes are held and compared as strings.
        List<String> clobNumList = new ArrayList<String>(
                Arrays.asList("-1", "-3", "-4", "-16", "-999", "2011", "2004", "2005", "2009"));
        Connection connection = null;
        try {
            // The connection comes from the first DruidPlugin's data source and is closed in the
            // outer finally.
            connection = getDataSource().getConnection();
            DatabaseMetaData metaData = connection.getMetaData();
            String schemaName = "";
            // The schema filter differs by database. sqlserver asks the server for the current
            // schema, mysql passes null so no schema filter is applied, and other databases use
            // the connection's schema. The names are compared exactly here, not ignoring case as
            // in the other methods.
            if ("sqlserver".equals(dbName)) {
                schemaName = CheckSqlUtil.queryString("select SCHEMA_NAME()");
            }
            else if ("mysql".equals(dbName)) {
                schemaName = null;
            }
            else {
                schemaName = connection.getSchema();
            }

            ResultSet viewResultSet = metaData.getTables(connection.getCatalog(), schemaName, null,
                    new String[] {"VIEW"});
            while (viewResultSet.next()) {
                String viewName = viewResultSet.getString("TABLE_NAME");
                ResultSet res = null;
                try {
                    // The column lookup passes a null catalog, while the view lookup used the
                    // connection's catalog. A failure on one view is printed, and the loop moves
                    // on to the next view.
                    res = metaData.getColumns(null, schemaName, viewName, "%");
                    while (res.next()) {
                        String dataType = res.getString("DATA_TYPE");
                        if (clobNumList.contains(dataType)) {
                            // 存在clob等大字段类型的列，认为其不合法
                            Map<String, Object> structMap = new HashMap<String, Object>();
                            CheckTableStruct tableStruct = new CheckTableStruct();
                            tableStruct.setFieldname(res.getString("COLUMN_NAME"));
                            tableStruct.setFieldtype(res.getString("TYPE_NAME"));
                            tableStruct.setFieldlength(res.getInt("COLUMN_SIZE"));
                            structMap.put("viewName", CheckStringUtil.toLowerCase(viewName));
                            structMap.put("structs", tableStruct);
                            illeagalViewStructMaps.add(structMap);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (res != null) {
                        res.close();
                    }

                }
            }
        }
        catch (SQLException e1) {
            // A failure opening the connection or listing views returns whatever was collected so
            // far.
            e1.printStackTrace();
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return illeagalViewStructMaps;
    }

    /**
     * Returns the class name after the last dot; java.lang.String becomes String, and a nested
     * class keeps its Outer$Inner form. A null argument throws a NullPointerException.
     */
    public static String getType(Object object) {// 获得obj类型
        String typeName = object.getClass().getName();
        int lastDotIndex = typeName.lastIndexOf('.');
        // 截取String类型长度 如只取String 不要java.lang.String
        return typeName.substring(lastDotIndex + 1);
    }

    /**
     * Returns the data source of the first registered DruidPlugin, or null if there is none.
     * checkViewClob uses it for metadata, while the other queries go through CheckSqlUtil.
     */
    private static DataSource getDataSource() {
        DataSource dataSource = null;
        List<IPlugin> plugins = CheckServlet.getPLUGINS();
        for (IPlugin plugin : plugins) {
            if (plugin instanceof DruidPlugin) {
                dataSource = ((DruidPlugin) plugin).getDataSource();
                break;
            }
        }
        return dataSource;

    }

    /**
     * 判断字段是否存在
     *
     * @param dbType
     * @param tableName
     * @param colName
     * @return
     */
    public static boolean isColumnExist(String dbType, String tableName, String colName) {
        // Counts matching catalog rows with bound parameters. mysql searches information_schema
        // for the current database, sqlserver searches syscolumns by object_id, and any other type
        // searches user_tab_columns with both names uppercased, so only the current user's tables
        // are seen there. A count above zero means the column exists.
        boolean isColumnExist = false;
        String sql = "";
        if ("mysql".equalsIgnoreCase(dbType)) {
            sql = "select count(*) from  information_schema.columns where table_schema = database() and table_name = ? and column_name = ?";
        }
        else if ("sqlserver".equalsIgnoreCase(dbType)) {
            sql = "select count(*) from syscolumns  where id = object_id(?) and name = ?";
        }
        else {
            sql = "select count(*) from user_tab_columns where table_name = upper(?) and column_name = upper(?)";
        }
        Integer count = CheckSqlUtil.queryInt(sql.trim(), tableName, colName);
        if (count > 0) {
            isColumnExist = true;
        }
        return isColumnExist;
    }

    /**
     * 判断表是否存在
     *
     * @param dbType
     * @param tableName
     * @return
     */
    public static boolean isTableExist(String dbType, String tableName) {
        // Treats a table as existing when it has at least one column row in the same catalogs that
        // isColumnExist uses. For example, a mysql table frame_user in the current database is
        // found through its information_schema.columns entries. In the default branch the name is
        // uppercased, and only the current user's tables count.
        boolean isTableExist = false;
        String sql = "";
        if ("mysql".equalsIgnoreCase(dbType)) {
            sql = "select count(*) from  information_schema.columns where table_schema = database() and table_name = ?";
        }
        else if ("sqlserver".equalsIgnoreCase(dbType)) {
            sql = "select count(*) from syscolumns  where id = object_id(?)";
        }
        else {
            sql = "select count(*) from user_tab_columns where table_name = upper(?)";
        }
        Integer count = CheckSqlUtil.queryInt(sql.trim(), tableName);
        if (count > 0) {
            isTableExist = true;
        }
        return isTableExist;
    }

}
