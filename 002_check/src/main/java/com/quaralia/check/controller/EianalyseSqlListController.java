/*
 * Checks and applies database upgrade scripts kept in numbered folders under eianalyse_update/sql.
 * checkSql sorts the folders by key, largest first. For each folder it picks the check and update
 * scripts named for the pool's database type, runs the check query and reports whether the update
 * is applied. The result ends with an SM2 public key row. updateSql decrypts a posted script path,
 * confirms it lies in a numbered folder under that root and runs it with Ant's SQLExec. It uses
 * the delimiter that only getCheckResult sets, so a check must run on this instance first.
 * checkData reports integrity problems in framework tables, and excuteSql runs a given update.
 */
package com.quaralia.check.controller;

import com.alibaba.druid.pool.DruidDataSource;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSystemUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;

@CheckController
@CheckRequestMapping("/eianalysesqllist")
public class EianalyseSqlListController {
    /**
     * Holds the rows of the latest scan; each getAllSqlInfo call replaces it with a fresh list,
     * and checkSql returns that same list.
     */
    private List<Map<String, String>> datalist = new ArrayList<>();
    /**
     * Script delimiter chosen by getCheckResult from the database type and later handed to SQLExec
     * by updateSql; it stays null until a check has run.
     */
    private String delimiterStr;
    /**
     * Matches names made only of digits, the empty string included; updateSql applies it to the
     * script's parent folder name.
     */
    private static final Pattern addressRegex = Pattern.compile("^[0-9]*$");

    /**
     * Returns one row per version folder plus the trailing key row, for display on the check page.
     */
    @CheckResponseBody
    @CheckRequestMapping("/checkSql")
    public List<Map<String, String>> checkSql(HttpServletRequest request) {
        // The existence test does not change the outcome: both branches scan the same folder with
        // n = -1, meaning every version folder. A missing folder lists as null, so the result then
        // holds only the key row.
        File file = FileManagerUtil
                .createFile(CheckClassPathUtil.getDeployWarPath() + "eianalyse_update" + File.separatorChar + "sql");
        if (file.exists()) {
            datalist = getAllSqlInfo(FileManagerUtil.createFile(
                    CheckClassPathUtil.getDeployWarPath() + "eianalyse_update" + File.separatorChar + "sql"), -1);
            return datalist;
        }
        datalist = getAllSqlInfo(FileManagerUtil.createFile(
                CheckClassPathUtil.getDeployWarPath() + "eianalyse_update" + File.separatorChar + "sql"), -1);

        return datalist;
    }

    /**
     * 扫描本地包获取执行脚本
     */
    public List<Map<String, String>> getAllSqlInfo(File libfile, int n) {
        // Scans the version folders of libfile and returns one row per folder plus a trailing key
        // row. n = -1 scans all folders, n = 1 returns just the pass flag from basicinfocheck with
        // no key row, and any other n takes the first n folders after sorting. Resetting here
        // keeps rows of an earlier scan out of this result.
        datalist = new ArrayList<>();
        List<File> filepathlist = new ArrayList<>();
        try {
            File[] files = libfile.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    // Only subdirectories count; loose files and the history, demo and example
                    // folders are skipped.
                    if (f.isDirectory() && !"history".equals(f.getName()) && !"demo".equals(f.getName()) && !"example".equals(f.getName())) {
                        filepathlist.add(f);
                    }
                }
                //对文件夹集合中的文件夹名称字符串排序
                if (filepathlist != null && !filepathlist.isEmpty()) {
                    // Orders folders by a numeric key, largest first: a plain name is its own
                    // value and a hyphenated name is the sum of its first two parts. For folders
                    // 7, 3-5 and 10 the keys are 7, 8 and 10, giving 10, 3-5, 7. A non-numeric
                    // name throws NumberFormatException, which the catch below logs, leaving no
                    // folder rows.
                    Collections.sort(filepathlist, new Comparator<File>() {
                        public int compare(File o1, File o2) {

                            Integer id1 = 0;
                            Integer id2 = 0;
                            if (o1.getName().contains("-")) {
                                id1 = Integer.parseInt(o1.getName().split("-")[0]) + Integer.parseInt(o1.getName().split("-")[1]);
                            } else {
                                id1 = Integer.parseInt(o1.getName());
                            }
                            if (o2.getName().contains("-")) {
                                id2 = Integer.parseInt(o2.getName().split("-")[0]) + Integer.parseInt(o2.getName().split("-")[1]);
                            } else {
                                id2 = Integer.parseInt(o2.getName());
                            }
                            return id2.compareTo(id1);
                        }
                    });
                }

                // The n = 1 branch returns before the key lookup below.
                if (n == -1) {
                    n = filepathlist.size();
                } else if (n == 1) {
                    //处理字符串，返回是否有未执行脚本
                    return basicinfocheck(filepathlist);
                }
                // An n larger than the folder count throws IndexOutOfBoundsException after the
                // earlier rows are added; the catch keeps those rows.
                for (int j = 0; j < n; j++) {
                    datalist.add(getCheckResult(filepathlist.get(j)));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sm2PubKey = "";
        try {
            // Found by reflection at run time; if any step fails, the error is logged, the key
            // stays empty and the key row is still added.
            Class SM2ClientUtil = CheckClassUtil.getClass("com.quaralia.core.utils.security.crypto.sm.sm2.SM2ClientUtil");
            Method getInstance = CheckReflectUtil.findMethod(SM2ClientUtil, "getInstance", null);
            Method getSm2PubKey = CheckReflectUtil.findMethod(SM2ClientUtil, "getSm2PubKey", new Class[]{});
            // getInstance is invoked with a null target, as for a static method.
            Object clz = CheckReflectUtil.invokeMethod(getInstance, null);
            sm2PubKey = (String) CheckReflectUtil.invokeMethod(getSm2PubKey, clz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This key-only map is the last element, so clients tell it from folder rows, which carry
        // dateDir and check.
        Map<String, String> date = new HashMap<>();
        date.put("sm2PubKey", sm2PubKey);
        datalist.add(date);


        return datalist;
    }

    /**
     * 处理字符串，返回是否有未执行脚本
     */
    private List<Map<String, String>> basicinfocheck(List<File> filepathlist) throws IOException {

        // Returns one map whose pass value is "1" unless some folder's check text contains the
        // not-updated marker, then "0". It stops at the first such folder; error results count as
        // passing. Each folder costs a database query through getCheckResult.
        String pass = "1";
        List<Map<String, String>> result = new ArrayList<>();
        Map<String, String> temp = new HashMap<>();

        for (File file : filepathlist) {
            // getCheckResult always puts a check entry, so get("check") here is never null.
            if (getCheckResult(file).get("check").indexOf("未更新") != -1) {
                pass = "0";
                break;
            }
        }
        temp.put("pass", pass);
        result.add(temp);
        return result;
    }


    /**
     * 检查sql
     */
    private Map<String, String> getCheckResult(File file) throws IOException {
        // Builds one folder's row: dateDir is the folder name, check the outcome of the check
        // script, path and update the update script's location and text, description a .txt file's
        // text, and error always empty.
        DruidDataSource druidDataSource = (DruidDataSource) Db.use().getDataSourceConfig().getDataSource();
        boolean isMySql = false;
        boolean isOracle = false;
        boolean isSqlserver = false;
        boolean isDM = false;
        boolean isGaussdb100 = false;
        // The pool's declared dbType wins; only when it is null is the driver class name searched,
        // and the first matching substring in the listed order decides.
        if (druidDataSource.getDbType() != null) {
            if ("mysql".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isMySql = true;
            } else if ("oracle".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isOracle = true;
            } else if ("sqlserver".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isSqlserver = true;
            } else if ("zenith".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isGaussdb100 = true;
            } else if ("dm".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isDM = true;
            }
        } else {
            if (druidDataSource.getDriverClassName().indexOf("mysql") != -1) {
                isMySql = true;
            } else if (druidDataSource.getDriverClassName().indexOf("oracle") != -1) {
                isOracle = true;
            } else if (druidDataSource.getDriverClassName().indexOf("sqlserver") != -1) {
                isSqlserver = true;
            } else if (druidDataSource.getDriverClassName().indexOf("zenith") != -1) {
                isGaussdb100 = true;
            } else if (druidDataSource.getDriverClassName().indexOf("dm") != -1) {
                isDM = true;
            }
        }

        delimiterStr = isOracle ? "/* GO */" : "GO";
        Map<String, String> date = new HashMap<>();

        date.put("dateDir", file.getName());
        File[] sqlFiles = FileManagerUtil.createFile(file.getPath()).listFiles();
        // The prefix picks the scripts: Oracle uses ora_Check_Frame.sql and ora_Frame.sql. An
        // unrecognised database leaves it empty, so the names sought become _Check_Frame.sql and
        // _Frame.sql.
        String strDBType = "";
        if (isMySql) {
            strDBType = "mysql";
        } else if (isOracle) {
            strDBType = "ora";
        } else if (isSqlserver) {
            strDBType = "sql";
        } else if (isGaussdb100) {
            strDBType = "gauss";
        } else if (isDM) {
            strDBType = "dm";
        }
        for (File sql : sqlFiles) {
            if (sql.isFile() && (strDBType + "_Check_Frame.sql").equals(sql.getName())) {
                date.put("check", isCheck(sql));
            }
            if (sql.isFile() && (strDBType + "_Frame.sql").equals(sql.getName())) {
                date.put("path", sql.getAbsolutePath());
                date.put("update", getContentFromSystemByReader(sql.getPath(), "UTF-8"));
            }
            // With several .txt files the last one listed wins, and listFiles gives no fixed
            // order.
            if (sql.isFile() && sql.getName().endsWith(".txt")) {
                date.put("description", getContentFromSystemByReader(sql.getPath(), "UTF-8"));
            }
        }
        // A folder lacking either the check script or the update script gets the orange error
        // marker as its check, replacing any result already set.
        if (!date.keySet().contains("check") || !date.keySet().contains("path")) {
            date.put("check", "<font color=\"orange\">出错了!</font>");
        }
        date.put("error", "");
        return date;
    }

    /**
     * 执行检查sql
     */
    private String isCheck(File file) {
        // Runs the first non-comment line of the check script as a count query: 0 means not
        // updated (red), any other count means updated. Leading lines starting with "--" are
        // skipped and scanning stops at the first other line, even a blank one, so the query must
        // fit on one line. A file of only comments reports no update needed; an empty file skips
        // the block, keeps count 0 and reports not updated. Any failure gives the orange error
        // marker.
        try {

            List<String> list = getContentFromSystemByLine(file.getPath());
            StringBuilder sql = new StringBuilder();
            if (list != null && !list.isEmpty()) {
                for (String str : list) {
                    if (str.startsWith("--")) {
                        sql = new StringBuilder(sql.toString().trim());
                    } else {
                        sql.append(" " + str);
                        break;
                    }
                }
                if (CheckStringUtil.isEmpty(sql)) {
                    return "<font color=\"blue\">无需更新</font>";
                }
                // The trailing semicolon is dropped before querying, so "SELECT COUNT(1) FROM t;"
                // runs as "SELECT COUNT(1) FROM t".
                if (sql.toString().trim().endsWith(";")) {
                    sql = new StringBuilder(sql.toString().trim().substring(0,
                            sql.toString().trim().length() - 1));
                }
            }
            Integer count = 0;
            if (CheckStringUtil.isNotEmpty(sql.toString().trim())) {
                count = Db.queryInt(sql.toString().trim());
            }
            return 0 == count ? "<font color=\"red\">未更新</font>" : "已更新";
        } catch (Exception e) {
            e.printStackTrace();

            return "<font color=\"orange\">出错了!</font>";
        }
    }

    /**
     * Reads the whole file as bytes and decodes them with encode; returns null when the file is
     * missing or the encoding is not supported.
     */
    public String getContentFromSystemByReader(String fileName, String encode) {

        String value = null;
        if (this.isExist(fileName, false)) {
            byte[] content = getContentFromSystem(fileName);
            try {
                value = new String(content, encode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Null when the file is absent; the stream opened here is closed by getContentFromInputStream.
     */
    public byte[] getContentFromSystem(String filePath) {
        byte[] content = null;
        File newfile = FileManagerUtil.createFile(filePath);
        if (newfile.exists()) {
            InputStream fis = null;
            try {
                fis = new FileInputStream(newfile);
                content = getContentFromInputStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Copies the stream in 4 KB chunks into memory and always closes the stream it was given, so
     * callers must not reuse it. Returns null for a null stream or when a read fails.
     */
    public byte[] getContentFromInputStream(InputStream fis) {
        byte[] content = null;
        if (fis != null) {
            ByteArrayOutputStream baos = null;
            try{
                byte[] buffer = new byte[1024 * 4];
                int ch = 0;
                baos = new ByteArrayOutputStream();
                while ((ch = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, ch);
                }
                content = baos.toByteArray();
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                    if(baos != null){
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return content;

    }

    /**
     * Returns whether the path existed before any creation, so with create set the result is still
     * false. Creating makes the whole path as directories and, if the name contains a dot, deletes
     * the last one as a file name: for a/b/c.sql this leaves a/b.
     */
    public boolean isExist(String fileName, boolean create) {
        File file = FileManagerUtil.createFile(fileName);
        boolean exist = file.exists();
        if (!exist && create) {
            file.mkdirs();
            if (fileName.indexOf('.') != -1) {
                file.delete();
            }
        }
        return exist;
    }


    /**
     * Takes the script path from the filepath parameter, normally SM2-encrypted, checks it and
     * runs the file against the pool's database. Returns result "Ok", an illegal-address marker,
     * or an error marker.
     */
    @CheckResponseBody
    @CheckRequestMapping("/updateSql")
    public Map<String, Object> updateSql(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<>();
        String filepath = "";
        Class SM2ClientUtil = null;
        try {
            SM2ClientUtil = CheckClassUtil.getClass("com.quaralia.core.utils.security.crypto.sm.sm2.SM2ClientUtil");
            Method getInstance = CheckReflectUtil.findMethod(SM2ClientUtil, "getInstance", null);
            Method decrypt = CheckReflectUtil.findMethod(SM2ClientUtil, "decrypt", new Class[]{String.class});
            Object clz = CheckReflectUtil.invokeMethod(getInstance, null);
            // If the SM2 class, a method lookup or decryption fails, the error is logged and
            // filepath stays empty, so the raw parameter is used next.
            filepath = (String) CheckReflectUtil.invokeMethod(decrypt, clz, new Object[]{request.getParameter("filepath")});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CheckStringUtil.isEmpty(filepath)) {
            filepath = request.getParameter("filepath");
        }
        try {
            File sqlfile = FileManagerUtil.createFile(filepath);
            // The path is split on the running OS's separator so the folder checks below read the
            // right components.
            String useros = (String) CheckSystemUtil.sysInfo().get("os.name");
            String sqlfileends[] = null;
            if (StringUtil.toLowerCase(useros).contains("windows")) {
                sqlfileends = sqlfile.getPath().split("\\\\");
            } else {
                sqlfileends = sqlfile.getPath().split("/");
            }

            // Three checks must pass: the canonical path lies under the sql root, the fourth-last
            // component is eianalyse_update and the second-last is all digits. For
            // .../eianalyse_update/sql/12/ora_Frame.sql these are eianalyse_update and 12.
            // Hyphenated folders, which the scan accepts, fail the digit test.
            if (!isInsideSqlFolder(sqlfile) || !"eianalyse_update".equals(sqlfileends[sqlfileends.length - 4]) || !addressRegex.matcher(sqlfileends[sqlfileends.length - 2]).matches()) {
                result.put("result", "非法地址");
                return result;

            } else {

                SQLExec sqlExec = new SQLExec();
                // Connection settings come from the same Druid pool the application uses, so the
                // script runs as that database user.
                DruidDataSource druidDataSource = (DruidDataSource) Db.use().getDataSourceConfig().getDataSource();
                sqlExec.setDriver(druidDataSource.getDriverClassName());
                sqlExec.setUrl(druidDataSource.getUrl());
                sqlExec.setUserid(druidDataSource.getUsername());
                sqlExec.setPassword(druidDataSource.getPassword());
                sqlExec.setSrc(sqlfile);
                // The delimiter comes from the last getCheckResult call on this instance.
                sqlExec.setDelimiter(delimiterStr);
                sqlExec.setDescription("null");
                sqlExec.setEncoding("UTF-8");
                sqlExec.setPrint(false);
                // SQLExec runs outside an Ant build here, so a fresh Project is attached as its
                // owner.
                sqlExec.setProject(new Project());
                sqlExec.execute();
            }
        } catch (Exception e) {
            // Any failure while checking the path or running the script is logged and reported as
            // the error marker.
            e.printStackTrace();
            result.put("result", "出错了");
            return result;
        }
        result.put("result", "Ok");
        return result;
    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator appended to
     * the base stops a sibling such as sql2 from matching sql by prefix; the root itself does not
     * count as inside.
     */
    private boolean isInsideSqlFolder(File file) throws IOException {
        File base = FileManagerUtil.createFile(
                CheckClassPathUtil.getDeployWarPath() + "eianalyse_update" + File.separatorChar + "sql");
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * Returns the file's lines, or an empty list if it is missing. FileReader decodes with the
     * platform default charset, while the script text elsewhere is read as UTF-8.
     */
    public List<String> getContentFromSystemByLine(String fileName) {
        List<String> lineOf = new ArrayList<>();
        if (this.isExist(fileName, false)) {
            String line = null;
            try {
                BufferedReader reader = new BufferedReader(new FileReader(FileManagerUtil.createFile(fileName)));
                while ((line = reader.readLine()) != null) {
                    lineOf.add(line);
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lineOf;
    }


    /**
     * 升级检查数据
     */
    public List<Map<String, Object>> checkData() {
        // Runs fixed integrity queries over user, department, role and service tables and adds one
        // map per check that finds rows. type names the table, checkSql lists the values found,
        // method gives advice, and excutesql gives a suggested repair statement, empty where none
        // is offered. Nothing is repaired here.
        List<Map<String, Object>> datelist = new ArrayList<>();


        // User extension rows whose user no longer exists.
        List<String> listfue = Db.query("SELECT userguid FROM frame_user_extendinfo WHERE userguid NOT IN (SELECT userguid FROM frame_user)");
        if (!listfue.isEmpty()) {
            Map<String, Object> mpEx = new HashMap<>();
            mpEx.put("type", "Frame_User_Extendinfo");
            mpEx.put("checkSql", listfue);
            mpEx.put("method", "确定frame_user_extendinfo对应的用户扩展信息是否有用，无用的话删除不存在对应用户的用户扩展信息");
            mpEx.put("excutesql", "delete FROM frame_user_extendinfo WHERE userguid NOT IN (SELECT userguid FROM frame_user)");
            datelist.add(mpEx);
        }

        // Users with no extension row; the suggested repair inserts one holding only the userguid.
        List<String> listfu = Db.query("SELECT userguid FROM frame_user WHERE userguid NOT IN (SELECT userguid FROM frame_user_extendinfo)");
        if (!listfu.isEmpty()) {
            Map<String, Object> mpEx = new HashMap<>();
            mpEx.put("type", "Frame_User");
            mpEx.put("checkSql", listfu);
            mpEx.put("method", "补全用户扩展信息表frame_user_extendinfo");
            mpEx.put("excutesql", "insert into frame_user_extendinfo(userguid) select userguid FROM frame_user WHERE userguid NOT IN (SELECT userguid FROM frame_user_extendinfo)");
            datelist.add(mpEx);
        }


        // Users whose department is missing; the suggested repair deletes them.
        List<String> userlist = Db.query("SELECT userguid FROM frame_user WHERE ouguid not in( select ouguid from frame_ou)");
        if (!userlist.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<>();
            mpOu.put("type", "Frame_User");
            mpOu.put("checkSql", userlist);
            mpOu.put("method", "确认用户是否有用，如果确认用户有用修改对应的部门guid（ouguid）或者先默认一个部门guid（ouguid）后续再调整，如果确认无用删除该用户（谨慎）");
            mpOu.put("excutesql", "delete FROM frame_user WHERE ouguid not in( select ouguid from frame_ou)");
            datelist.add(mpOu);
        }
        // 检查兼职信息
        String dirtySql = "SELECT a.ouguid FROM Frame_User_SecondOU a,(select userguid, ouguid from Frame_User_SecondOU group by userguid, ouguid having count(1)>1) b where a.userguid=b.userguid AND a.ouguid=b.ouguid";
        // Lists the ouguid of every row whose (userguid, ouguid) pair appears more than once, so a
        // pair repeated three times contributes three values.
        List<String> dirtyList = Db.query(dirtySql);
        if (dirtyList != null && !dirtyList.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<>();
            mpOu.put("type", "Frame_User_SecondOU");
            mpOu.put("checkSql", dirtyList);
            mpOu.put("method", "请检查兼职表中的是否有(userguid, ouguid)的组合唯一键。");
            mpOu.put("excutesql", "");
            datelist.add(mpOu);
        }

        // Also flags departments with a null guid or name, but the suggested insert only covers
        // departments lacking an extension row.
        List<String> listou = Db.query("SELECT ouguid FROM frame_ou WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou_extendinfo) or ouguid is null or ouname is null");
        if (!listou.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<>();
            mpOu.put("type", "Frame_Ou");
            mpOu.put("checkSql", listou);
            mpOu.put("method", "补全部门扩展信息表frame_ou_extendinfo");
            mpOu.put("excutesql", "insert into frame_ou_extendinfo(ouguid) select ouguid FROM frame_ou WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou_extendinfo)");
            datelist.add(mpOu);
        }

        List<String> listouex = Db.query("SELECT ouguid FROM frame_ou_extendinfo WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou) or ouguid is null");
        if (!listouex.isEmpty()) {
            Map<String, Object> mpOu = new HashMap<>();
            mpOu.put("type", "Frame_Ou_Extendinfo");
            mpOu.put("checkSql", listouex);
            mpOu.put("method", "确定frame_ou_extendinfo对应的部门扩展信息是否有用，无用的话删除不存在对应部门的部门扩展信息");
            mpOu.put("excutesql", "delete FROM frame_ou_extendinfo WHERE ouguid NOT IN (SELECT ouguid FROM frame_ou)");
            datelist.add(mpOu);
        }

        String dirtySqlRole = "select a.roleguid from Frame_UserRoleRelation a, (select userguid, roleguid from frame_userrolerelation group by userguid, roleguid having count(1)>1) b where a.userguid=b.userguid AND a.roleguid=b.roleguid";
        // Same duplicate test for user-role pairs, listing roleguid values.
        List<String> listuserole = Db.query(dirtySqlRole);
        if (!listuserole.isEmpty()) {
            Map<String, Object> mpRole = new HashMap<>();
            mpRole.put("type", "Frame_UserRoleRelation");
            mpRole.put("checkSql", listuserole);
            mpRole.put("method", "请检查用户角色关系表中的是否有(userguid, roleguid)的组合唯一键。");
            mpRole.put("excutesql", "");
            datelist.add(mpRole);
        }

        // Services without a name are listed with no advice and no repair statement.
        List<String> servicelist = Db.query("SELECT serviceguid FROM frame_service WHERE servicename IS NULL");
        if (!servicelist.isEmpty()) {
            Map<String, Object> mpservice = new HashMap<>();
            mpservice.put("type", "Frame_Service");
            mpservice.put("checkSql", servicelist);
            mpservice.put("method", "");
            mpservice.put("excutesql", "");
            datelist.add(mpservice);
        }

        return datelist;
    }


    /****
     * 执行sql
     */
    public Map<String, Object> excuteSql(HttpServletRequest request) {
        // Runs the sql request parameter as a single update through Db.update. A missing or empty
        // parameter runs nothing and still returns "Ok"; any failure returns the error marker.
        Map<String, Object> result = new HashMap<>();

        String sql = request.getParameter("sql");
        try {
            if (CheckStringUtil.isNotEmpty(sql)) {
                Db.update(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.put("result", "出错了");
            return result;
        }
        result.put("result", "Ok");
        return result;
    }


}
