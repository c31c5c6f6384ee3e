/*
 * Compares the indexes that a per-database script file under the deployed application's
 * eianalyse_update/index directory expects with the indexes the connected database reports. It
 * also classifies tables of 500 or more rows by the indexes they have, and can run the missing
 * index statements on request. The script is chosen from the Druid data source's database type and
 * parsed line by line. Each finished table block goes straight to addCompareResult, which queries
 * the catalog, records a status and keeps the statements still needed. getAllWarningInfo
 * separately scans catalog row statistics. Results build up in instance maps that the request
 * methods return, and updateSqlindex can only act on statements that an earlier check left in
 * tableSqlMap.
 */
package com.quaralia.check.controller;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.util.JdbcUtils;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * All results are held in instance fields, so they persist between calls on the same instance.
 * Each run adds or replaces entries instead of starting empty, except indexWarningList, which
 * getAllWarningInfo clears first. The database type is read again from Db.use() in every method
 * rather than stored.
 */
@CheckController
@CheckRequestMapping("/eianalysesqlindexlist")
public class EianalyseSqlIndexListController
{
    /**
     * Set by SqlindexService, and by addCompareResult whenever a table has missing indexes (status
     * 1) or its index query failed (status 3). Once true, checkSqlnecindex no longer calls
     * getAllNecSqlInfo. Nothing in this class sets it back to false.
     */
    private boolean ischecked = false;

    /**
     * Results of getAllNecSqlInfo: under the single key "frame", each table name as written in the
     * script maps to its parsed index definitions in file order.
     */
    private Map<String, Map<String, List<IndexInfo>>> necIndexTypeList = new ConcurrentHashMap<>();

    /**
     * Comparison results of getAllNecSqlInfo, keyed by "frame" and then by the script's table
     * name.
     */
    private Map<String, Map<String, IndexCompareInfo>> necIndexCompareList = new ConcurrentHashMap<>();

    /**
     * Same shape as necIndexTypeList, but filled by getAllSqlInfo and keyed by script file name,
     * for example mysql_index.txt.
     */
    private Map<String, Map<String, List<IndexInfo>>> indexTypeList = new ConcurrentHashMap<>();

    /**
     * Comparison results of getAllSqlInfo, keyed by script file name and then by the script's
     * table name.
     */
    private Map<String, Map<String, IndexCompareInfo>> indexCompareList = new ConcurrentHashMap<>();

    /**
     * Lowercased table name to its warning result; rebuilt from scratch by each getAllWarningInfo
     * run.
     */
    private Map<String, IndexWarningInfo> indexWarningList = new ConcurrentHashMap<>();

    /**
     * Statements still needed per table, written by addCompareResult from both script parsers and
     * read by updateSqlindex. Both parsers read the same file name for a given database type, so
     * whichever ran last decides the entry for a table.
     */
    private Map<String, Set<String>> tableSqlMap = new ConcurrentHashMap<>();

    /**
     * Runs the same directory scan and warning scan as checkSqlindex but returns nothing. It marks
     * the controller as checked even when the directory does not exist.
     */
    public void SqlindexService() {

        String indexPath = CheckClassPathUtil.getDeployWarPath() + "eianalyse_update" + File.separatorChar + "index";
        File file = FileManagerUtil.createFile(indexPath);

        // 获取库相关数据集合
        if (file.exists()) {
            getAllSqlInfo(file);
            getAllWarningInfo();
        }
        // After this, checkSqlnecindex returns the "frame" maps as they stand without parsing
        // again.
        ischecked = true;
    }

    /**
     * Has no request mapping of its own here. It parses only while ischecked is false; afterwards
     * it returns the maps from the last successful parse, or empty maps if nothing was ever
     * stored, together with the flag.
     */
    public Map<String, Object> checkSqlnecindex(HttpServletRequest request) {
        Map<String, Object> sqlIndexmap = new LinkedHashMap<String, Object>();

        // A parse that finds a missing index or a failed query sets ischecked itself. So a repeat
        // call parses again only while every table checked so far came out with status 0 or 2.
        if (!ischecked) {
            getAllNecSqlInfo();
        }

        sqlIndexmap.put("necindextypelist", necIndexTypeList);
        sqlIndexmap.put("necindexcomparelist", necIndexCompareList);
        sqlIndexmap.put("ischecked", ischecked);
        return sqlIndexmap;
    }

    /**
     * Parses the script directory and scans the warnings on every call, but does not call
     * getAllNecSqlInfo. The two nec entries therefore hold whatever checkSqlnecindex last stored,
     * possibly nothing.
     */
    @CheckRequestMapping("/checkSqlindex")
    @CheckResponseBody
    public Map<String, Object> checkSqlindex(HttpServletRequest request) {
        Map<String, Object> sqlIndexmap = new LinkedHashMap<String, Object>();

        // 获取框架脚本路径
        String indexPath = CheckClassPathUtil.getDeployWarPath() + "eianalyse_update" + File.separatorChar + "index";
        // When the directory is missing nothing is refreshed, and the maps from any earlier run
        // are returned unchanged.
        File file = FileManagerUtil.createFile(indexPath);

        // 获取库相关数据集合
        if (file.exists()) {
            // getAllSqlInfo runs first and stores statements in tableSqlMap; the warning scan does
            // not depend on it and clears only indexWarningList.
            getAllSqlInfo(file);
            getAllWarningInfo();
        }

        sqlIndexmap.put("necindextypelist", necIndexTypeList);
        sqlIndexmap.put("necindexcomparelist", necIndexCompareList);
        sqlIndexmap.put("indextypelist", indexTypeList);
        sqlIndexmap.put("indexcomparelist", indexCompareList);
        sqlIndexmap.put("indexwarninglist", indexWarningList);
        return sqlIndexmap;
    }

    /**
     * 获取框架的所有索引相关信息的方法
     */
    private void getAllNecSqlInfo() {
        // 根据数据源从应用的eianalyse_update/index目录中获取框架的Sql语句
        DruidDataSource druidDataSource = (DruidDataSource) Db.use().getDataSourceConfig().getDataSource();

        String finalSqlFile = "";

        // 根据数据库类型获取对应的脚本路径
        String fileName = "";
        // Only these five type names choose a file. Any other type leaves fileName empty, so
        // finalSqlFile becomes the directory path plus a separator, isFile() is false and the
        // method returns with nothing stored.
        if ("mysql".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            fileName = "mysql_index.txt";
        }
        else if ("oracle".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            fileName = "ora_index.txt";
        }
        else if ("sqlserver".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            fileName = "sql_index.txt";
        }
        else if ("dm".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            fileName = "dm_index.txt";
        }
        else if ("zenith".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            fileName = "gauss_index.txt";
        }

        String path = CheckClassPathUtil.getDeployWarPath() + "eianalyse_update" + File.separatorChar + "index";
        finalSqlFile = path + File.separatorChar + fileName;

        // 解析脚本内容，将相关信息封装到集合中
        try {
            Map<String, List<IndexInfo>> tableIndexMap = new LinkedHashMap<String, List<IndexInfo>>();
            Map<String, IndexCompareInfo> tableCompareMap = new LinkedHashMap<String, IndexCompareInfo>();

            InputStream in = null;
            List<String> lineList = new ArrayList<>();
            if (finalSqlFile == null || "".equals(finalSqlFile)) {
                // 没有指定脚本路径，不做处理
            }
            else {
                try {
                    File sqlFile = FileManagerUtil.createFile(finalSqlFile);
                    if (!sqlFile.isFile()) {
                        // A missing file returns without touching the result maps.
                        return;
                    }
                    in = new FileInputStream(sqlFile);
                    
                    // Lines are decoded as UTF-8 and kept without their line terminators.
                    // JdbcUtils.close in the finally closes the stream again if reading fails
                    // before reader.close().
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        lineList.add(line);
                    }
                    reader.close();
                }
                finally {
                    JdbcUtils.close(in);
                }

                int lineSize = lineList.size();
                // A file of fewer than three lines cannot hold a table name, a definition and a
                // statement, so it is ignored and nothing is stored.
                if (lineSize >= 3) {
                    // 在脚本最后用两个空行来处理最后一个表的索引列表
                    if (CheckStringUtil.isNotEmpty(lineList.get(lineSize - 1))
                            || CheckStringUtil.isNotEmpty(lineList.get(lineSize - 2))) {
                        // A table block is stored only when an empty line follows it, so two empty
                        // lines are appended whenever either of the last two lines has text. For a
                        // file ending "t_user", "unique;id;idx_u", "create unique index ...", the
                        // first appended line flushes t_user.
                        lineList.add("");
                        lineList.add("");
                    }

                    String currentTableName = "";// 当前的表名
                    IndexInfo currentInfo = null;// 当前的索引信息
                    List<IndexInfo> currentIndexList = new ArrayList<IndexInfo>();// 当前的索引信息列表
                    // The format is one block per table, with blocks separated by empty lines: a
                    // table-name line, then pairs of a definition line "type;fields;name" and a
                    // one-line SQL statement. lineFlag 3 expects the name, 0 a definition and 1
                    // the statement. The flag runs 3, 0, 1, 0, 1 and so on, and returns to 3 at
                    // each empty line.
                    int lineFlag = 3;// 行的标识，0—初始状态，1—新建索引信息，3—获取表名（空行之间的行数为3,0,1的循环，否则有潜在的空行之间表名和field重复，或索引之间划定失败的问题）

                    for (String line : lineList) {// 遍历所有行，根据行的状态获取其对应的行内容，并做不同处理
                        // Every "--" is removed anywhere in the line, not just at its start, so
                        // "-- t_user" reads as "t_user" and a SQL line loses any "--" it contains.
                        // A line holding only "--" counts as empty and ends the block.
                        line = line.replace("--", "").replace("\r\n", "").replace("\n", "").replace("\r", "").trim();
                        if (CheckStringUtil.isEmpty(line)) {
                            // A block with no complete definition/statement pair is dropped. A
                            // table name already stored keeps its first block, and later blocks
                            // for it are ignored, not merged. Each stored table is compared
                            // against the database right here, during parsing.
                            if (CheckStringUtil.isNotEmpty(currentTableName)
                                    && !tableIndexMap.containsKey(currentTableName) && !currentIndexList.isEmpty()) {
                                // 表名不为空&当前表的索引列表不存在，，，则添加。否则进行下一轮循环（防止不必要的添加空表名）
                                tableIndexMap.put(currentTableName, currentIndexList);
                                addCompareResult(tableCompareMap, currentTableName, currentIndexList);
                            }

                            currentTableName = "";// 重置当前表名
                            currentIndexList = new ArrayList<IndexInfo>();// 重置当前表的索引列表
                            lineFlag = 3;
                            continue;
                        }

                        // The first non-empty line after a blank is always taken as the table
                        // name, whatever it contains.
                        if (lineFlag == 3) {
                            lineFlag = 0;// 当前行为表名
                            currentTableName = line;// 当前表名
                            continue;
                        }

                        if (lineFlag == 0) {
                            // Parts are split on ";": index type, comma-separated columns, then an
                            // optional index name. For "unique; ID, code ;idx_u" the result is
                            // type unique, keys {id, code} and name idx_u. With "normal;id" the
                            // name falls back to normal. A line without ";" gives one part and
                            // fails.
                            String[] lineArray = line.split(";");// 当前行按分号分割字符串获取索引信息
                            currentInfo = new IndexInfo();
                            if (lineArray.length >= 2) {
                                // 1、获取索引类型
                                String indexType = lineArray[0].trim();
                                // An empty type leaves indexType null. With only two parts the
                                // index name then becomes null too, which hasIndex never matches.
                                if (CheckStringUtil.isNotEmpty(indexType)) {
                                    currentInfo.setIndexType(indexType);
                                }

                                // 2、获取索引字段
                                String[] fields = lineArray[1].split(",");
                                Set<String> fieldSet = new HashSet<>();
                                for (String field : fields) {
                                    field = field.trim();
                                    if (CheckStringUtil.isNotEmpty(field)) {
                                        // Columns are lowercased because the database side is
                                        // lowercased before the key sets are compared; duplicate
                                        // columns collapse in the set.
                                        fieldSet.add(StringUtil.toLowerCase(field));
                                    }
                                }
                                // With no non-empty column, indexKeys stays null rather than an
                                // empty set.
                                if (fieldSet != null && !fieldSet.isEmpty()) {
                                    currentInfo.setIndexKeys(fieldSet);
                                }

                                // 3、获取索引名称
                                if (lineArray.length >= 3) {
                                    currentInfo.setIndexName(lineArray[2].trim());
                                }
                                else {
                                    currentInfo.setIndexName(currentInfo.getIndexType());
                                }

                                lineFlag = 1;
                            }
                            else {
                                // 当前行索引信息划定失败
                                currentInfo = null;
                            }

                            // After a failed definition, lineFlag stays 0 and currentInfo is null.
                            // The next line, normally the statement, is then tried as a definition
                            // as well.
                            continue;
                        }

                        // The statement must fit on one line and is kept as trimmed text,
                        // including any trailing ";". A second line of the same statement would be
                        // parsed as the next definition.
                        if (lineFlag == 1 && currentInfo != null) {
                            // 当前行为sql语句
                            currentInfo.setSql(line);
                            currentIndexList.add(currentInfo);
                            lineFlag = 0;
                            continue;
                        }
                    }
                }
            }

            // 添加到对应的集合中
            if (tableIndexMap != null && !tableIndexMap.isEmpty()) {
                // Stored only when non-empty, so a parse that yields nothing leaves the previous
                // "frame" entry in place.
                necIndexTypeList.put("frame", tableIndexMap);
            }
            if (tableCompareMap != null && !tableCompareMap.isEmpty()) {
                necIndexCompareList.put("frame", tableCompareMap);
            }
        }
        catch (Exception e) {
            // An exception before the maps are stored discards this parse's maps. Tables already
            // passed to addCompareResult keep their tableSqlMap entries and any change to
            // ischecked.
            e.printStackTrace();
        }
    }

    /**
     * 获取脚本目录中的相关内容
     * 
     * @param libfile
     */
    private void getAllSqlInfo(File libfile) {
        // Uses the same grammar and state machine as getAllNecSqlInfo, applied to the one
        // directory entry whose name matches the database type. Results are stored under the file
        // name instead of "frame", and the file is read through CheckSysFileUtil.
        DruidDataSource druidDataSource = (DruidDataSource) Db.use().getDataSourceConfig().getDataSource();
        boolean isMySql = false;
        boolean isOracle = false;
        boolean isSqlserver = false;
        boolean isDM = false;
        boolean isGaussdb100 = false;

        if ("mysql".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isMySql = true;
        }
        else if ("oracle".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isOracle = true;
        }
        else if ("sqlserver".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isSqlserver = true;
        }
        else if ("dm".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isDM = true;
        }
        else if ("zenith".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isGaussdb100 = true;
        }

        // 逐个获取业务脚本的相关内容，并封装存储
        try {
            // Every entry of the directory is visited. An exception anywhere stops the remaining
            // files and is only printed.
            File[] files = libfile.listFiles();

            for (File f : files) {
                Map<String, List<IndexInfo>> tableIndexMap = new LinkedHashMap<String, List<IndexInfo>>();
                Map<String, IndexCompareInfo> tableCompareMap = new LinkedHashMap<String, IndexCompareInfo>();
                // The file name becomes the outer key in indexTypeList and indexCompareList.
                String txtType = f.getName();

                File finalSqlFile = null;
                // Only the file named for the current database type is parsed. Every other entry
                // leaves finalSqlFile null, yields empty maps and stores nothing.
                if (isMySql && f.isFile() && "mysql_index.txt".equals(f.getName())) {// mysql
                    finalSqlFile = f;
                }
                else if (isOracle && f.isFile() && "ora_index.txt".equals(f.getName())) {// oracle
                    finalSqlFile = f;
                }
                else if (isSqlserver && f.isFile() && "sql_index.txt".equals(f.getName())) {// sqlserver
                    finalSqlFile = f;
                }
                else if (isDM && f.isFile() && "dm_index.txt".equals(f.getName())) {// dm
                    finalSqlFile = f;
                }
                else if (isGaussdb100 && f.isFile() && "gauss_index.txt".equals(f.getName())) {// gauss
                    finalSqlFile = f;
                }

                if (finalSqlFile != null) {
                    // 按行读取当前文件内容
                    List<String> lineList = CheckSysFileUtil.getContentFromSystemByLine(finalSqlFile.getPath(), "UTF-8");

                    // From here the parsing repeats getAllNecSqlInfo line for line, so a change to
                    // the script format has to be made in both methods.
                    int lineSize = lineList.size();
                    if (lineSize >= 3) {
                        // 在脚本最后用两个空行来处理最后一个表的索引列表
                        if (CheckStringUtil.isNotEmpty(lineList.get(lineSize - 1))
                                || CheckStringUtil.isNotEmpty(lineList.get(lineSize - 2))) {
                            lineList.add("");
                            lineList.add("");
                        }

                        String currentTableName = "";// 当前的表名
                        IndexInfo currentInfo = null;// 当前的索引信息
                        List<IndexInfo> currentIndexList = new ArrayList<IndexInfo>();// 当前的索引信息列表
                        int lineFlag = 3;// 行的标识，0—初始状态，1—新建索引信息，3—获取表名（空行之间的行数为3,0,1的循环，否则有潜在的空行之间表名和field重复，或索引之间划定失败的问题）

                        for (String line : lineList) {// 遍历所有行，根据行的状态获取其对应的行内容，并做不同处理
                            line = line.replace("--", "").replace("\r\n", "").replace("\n", "").replace("\r", "").trim();
                            if (CheckStringUtil.isEmpty(line)) {
                                // Same flush rule as getAllNecSqlInfo: a repeated table keeps its
                                // first block, and the database comparison runs during parsing.
                                if (CheckStringUtil.isNotEmpty(currentTableName)
                                        && !tableIndexMap.containsKey(currentTableName)
                                        && !currentIndexList.isEmpty()) {
                                    // 表名不为空&当前表的索引列表不存在，，，则添加。否则进行下一轮循环（防止不必要的添加空表名）
                                    tableIndexMap.put(currentTableName, currentIndexList);
                                    addCompareResult(tableCompareMap, currentTableName, currentIndexList);
                                }

                                currentTableName = "";// 重置当前表名
                                currentIndexList = new ArrayList<IndexInfo>();// 重置当前表的索引列表
                                lineFlag = 3;
                                continue;
                            }

                            if (lineFlag == 3) {
                                lineFlag = 0;// 当前行为表名
                                currentTableName = line;// 当前表名
                                continue;
                            }

                            if (lineFlag == 0) {
                                String[] lineArray = line.split(";");// 当前行按分号分割字符串获取索引信息
                                currentInfo = new IndexInfo();
                                if (lineArray.length >= 2) {
                                    // 1、获取索引类型
                                    String indexType = lineArray[0].trim();
                                    if (CheckStringUtil.isNotEmpty(indexType)) {
                                        currentInfo.setIndexType(indexType);
                                    }

                                    // 2、获取索引字段
                                    String[] fields = lineArray[1].split(",");
                                    Set<String> fieldSet = new HashSet<>();
                                    for (String field : fields) {
                                        field = field.trim();
                                        if (CheckStringUtil.isNotEmpty(field)) {
                                            fieldSet.add(StringUtil.toLowerCase(field));
                                        }
                                    }
                                    if (fieldSet != null && !fieldSet.isEmpty()) {
                                        currentInfo.setIndexKeys(fieldSet);
                                    }

                                    // 3、获取索引名称
                                    if (lineArray.length >= 3) {
                                        currentInfo.setIndexName(lineArray[2].trim());
                                    }
                                    else {
                                        currentInfo.setIndexName(currentInfo.getIndexType());
                                    }

                                    lineFlag = 1;
                                }
                                else {
                                    // 当前行索引信息划定失败
                                    currentInfo = null;
                                }

                                continue;
                            }

                            if (lineFlag == 1 && currentInfo != null) {
                                // 当前行为sql语句
                                currentInfo.setSql(line);
                                currentIndexList.add(currentInfo);
                                lineFlag = 0;
                                continue;
                            }
                        }
                    }
                }

                // 添加到对应的集合中
                if (tableIndexMap != null && !tableIndexMap.isEmpty()) {
                    // Only non-empty results are stored, so an earlier entry for this file name
                    // survives a parse that yields nothing.
                    indexTypeList.put(txtType, tableIndexMap);
                }
                if (tableCompareMap != null && !tableCompareMap.isEmpty()) {
                    indexCompareList.put(txtType, tableCompareMap);
                }
            }
        }
        catch (Exception e) {
            // Because the handler wraps the whole loop, a failure in one file, including a
            // database error raised from addCompareResult, ends the scan of the later files.
            e.printStackTrace();
        }
    }

    /**
     * Compares one script table with the live database. It reads the table's indexes into
     * sqlIndexMap (lowercased index name to lowercased column set), sets syncStatus, collects the
     * script statements to run, and stores the result in tableCompareMap and tableSqlMap. Final
     * status is 1 when the database shows no index or a script index name is missing. It is 2 when
     * all names exist but the index column sets of the two sides do not pair up one to one, and 3
     * when the MySQL or SQL Server query failed. Otherwise it is 0.
     */
    private void addCompareResult(Map<String, IndexCompareInfo> tableCompareMap, String tableName,
            List<IndexInfo> currentIndexList) {
        // 根据数据库类型获取脚本相关信息
        DruidDataSource druidDataSource = (DruidDataSource) Db.use().getDataSourceConfig().getDataSource();
        boolean isMySql = false;
        boolean isOracle = false;
        boolean isSqlserver = false;
        boolean isDM = false;
        boolean isGaussdb100 = false;

        if ("mysql".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isMySql = true;
        }
        else if ("oracle".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isOracle = true;
        }
        else if ("sqlserver".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isSqlserver = true;
        }
        else if ("dm".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isDM = true;
        }
        else if ("zenith".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
            isGaussdb100 = true;
        }

        // sql语句
        String mysqlSql = "show index from " + tableName;
        String oraPkSql = "select i.CONSTRAINT_NAME,j.COLUMN_NAME  from user_constraints i,user_cons_columns j where i.CONSTRAINT_NAME=j.CONSTRAINT_NAME and lower(i.table_name) = ? and i.constraint_type ='P'";
        String oraSql = "select i.index_name,c.column_name from user_indexes i, user_ind_columns c where i.index_name = c.index_name and lower(i.TABLE_NAME)=?";
        String sql = "EXEC sp_helpindex " + tableName;

        // 动态赋值比较结果及其状态
        IndexCompareInfo compareInfo = new IndexCompareInfo();
        // Stays 0 only if no step below changes it.
        compareInfo.setSyncStatus(0);// 0为未知，1为缺失索引，2为索引不匹配，3为查询数据库索引出错

        // sql集合
        Set<String> needExecuteList = new HashSet<>();

        // 数据库索引列表
        List<CheckRecord> list = null;

        // 数据库索引的组合信息
        Map<String, Set<String>> sqlIndexMap = new LinkedHashMap<String, Set<String>>();

        // 查询数据库索引信息
        if (isMySql) {
            try {
                // On failure list stays null and sqlIndexMap stays empty, so status 3 survives the
                // empty-map branch below.
                list = Db.find(mysqlSql);
            }
            catch (Exception e) {
                e.printStackTrace();
                compareInfo.setSyncStatus(3);
            }
            if (list != null && !list.isEmpty()) {
                for (CheckRecord record : list) {
                    // SHOW INDEX returns one row per indexed column, so a composite index adds
                    // several columns under the same lowercased key; the primary key appears as
                    // "primary".
                    String keyName = record.get("Key_name").toString().toLowerCase();
                    String columnName = record.get("Column_name").toString().toLowerCase();
                    if (sqlIndexMap.containsKey(keyName)) {// 存在相同的索引key,宽泛
                        sqlIndexMap.get(keyName).add(columnName);
                    }
                    else {
                        Set<String> columnSet = new HashSet<>();
                        columnSet.add(columnName);
                        sqlIndexMap.put(keyName, columnSet);
                    }
                }
            }
        }
        else if (isOracle || isDM || isGaussdb100) {
            // Primary-key constraints are read first, then ordinary indexes; a constraint and an
            // index that share a name merge their columns into one set. Neither query is caught
            // here, so a failure propagates to the calling parser and ends its parse.
            list = Db.find(oraPkSql, StringUtil.toLowerCase(tableName));
            if (list != null && !list.isEmpty()) {
                for (CheckRecord record : list) {
                    String keyName = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("constraint_name")).toString());
                    String columnName = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("column_name")).toString());
                    if (sqlIndexMap.containsKey(keyName)) {// 存在相同的索引key,宽泛
                        sqlIndexMap.get(keyName).add(columnName);
                    }
                    else {
                        Set<String> columnSet = new HashSet<>();
                        columnSet.add(columnName);
                        sqlIndexMap.put(keyName, columnSet);
                    }
                }
            }

            // list is reassigned here, so dbIndexList ends up holding only these index rows, not
            // the primary-key rows.
            list = Db.find(oraSql, StringUtil.toLowerCase(tableName));
            if (list != null && !list.isEmpty()) {
                for (CheckRecord record : list) {
                    String keyName = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("index_name")).toString());
                    String columnName = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("column_name")).toString());
                    if (sqlIndexMap.containsKey(keyName)) {// 存在相同的索引key.宽泛
                        sqlIndexMap.get(keyName).add(columnName);
                    }
                    else {
                        Set<String> columnSet = new HashSet<>();
                        columnSet.add(columnName);
                        sqlIndexMap.put(keyName, columnSet);
                    }
                }
            }
        }
        else if (isSqlserver) {
            try {
                list = Db.find(sql);
            }
            catch (Exception e) {
                e.printStackTrace();
                compareInfo.setSyncStatus(3);
            }
            if (list != null && !list.isEmpty()) {
                for (CheckRecord record : list) {
                    String keyName = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("index_name")).toString());
                    // sp_helpindex reports each index once, with its columns as one
                    // comma-separated string that is split here into a set.
                    String columnNames = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("index_keys")).toString());
                    Set<String> columnSet = new HashSet<>();
                    String[] columnNameArray = columnNames.split(",");
                    for (String columnName : columnNameArray) {
                        columnSet.add(StringUtil.toLowerCase(columnName).trim());
                    }
                    sqlIndexMap.put(keyName, columnSet);
                }
            }
        }

        // 设置对比结果及其状态
        if (sqlIndexMap.isEmpty()) {// 当前表无索引
            if (compareInfo.getSyncStatus() == 0) {// 当前状态为未知时，不可能为索引不匹配状态
                compareInfo.setSyncStatus(1);
            }
            for (IndexInfo indexInfo : currentIndexList) {// 所有索引加入执行列表
                needExecuteList.add(indexInfo.getSql());
            }
        }
        else {

            // 以脚本索引为基准，逐个比较是否存在
            int syncStatus = 0;
            // Only names are compared here. A script index whose name exists but whose columns
            // differ passes this loop and is left to the structural check below.
            for (IndexInfo indexInfo : currentIndexList) {// 遍历当前表的索引信息列表（基准）
                if (!hasIndex(indexInfo, sqlIndexMap)) {// 当前索引不存在
                    syncStatus = 1;
                    needExecuteList.add(indexInfo.getSql());
                }
            }
            // Overwrites the initial 0 with 0 or 1. Only statements of indexes missing by name are
            // queued, so a table that ends with status 2 keeps an empty statement set.
            compareInfo.setSyncStatus(syncStatus);// 根据更新当前状态
        }

        // 避免通过逐个比较出现同时根据比较结果重复设置，多余索引导致的状态与两者皆不匹配的出错
        if (compareInfo.getSyncStatus() == 0) {
            if (sqlIndexMap.size() == currentIndexList.size()) {// 表已经初始化过
                boolean isContain = false;

                for (Map.Entry<String, Set<String>> entry : sqlIndexMap.entrySet()) {// 遍历表的所有索引信息
                    isContain = false;// 重置
                    int entrySize = entry.getValue().size();// 一组索引的长度
                    for (IndexInfo indexInfo : currentIndexList) {
                        int indexSize = indexInfo.getIndexKeys().size();// 框架某组索引的长度
                        Set<String> tSet = new HashSet<>();
                        tSet.addAll(entry.getValue());
                        tSet.addAll(indexInfo.getIndexKeys());

                        // The union of the two sets has the size of both only when they are equal.
                        // {name, code} with {code, name} gives a union of size 2 and matches;
                        // {name} with {name, code} gives 2 against 1 and does not.
                        if (tSet.size() == indexSize && tSet.size() == entrySize) {// 数据库索引与框架某组索引相同
                            isContain = true;
                            break;
                        }
                    }

                    // One database index with no equal script key set is enough for status 2.
                    if (!isContain) {// 该数据库表索引信息中的某组索引与框架脚本中的不匹配
                        break;
                    }
                }

                if (!isContain) {// 框架脚本中的某组索引与数据库表索引信息中的不匹配
                    compareInfo.setSyncStatus(2);
                }
            }
            else {
                compareInfo.setSyncStatus(2);// 表尚没有初始化（缺失索引情况）
            }
        }

        // 设置索引集合及其sql集合
        compareInfo.setSqlIndexMap(sqlIndexMap);
        compareInfo.setNeedExecuteList(needExecuteList);
        compareInfo.setDbIndexList(list);

        // 数据库发现异常&查询数据库索引出错
        if (compareInfo.getSyncStatus() == 1 || compareInfo.getSyncStatus() == 3) {
            // Either outcome marks the controller checked, which stops checkSqlnecindex from
            // calling getAllNecSqlInfo again.
            ischecked = true;
        }

        // 添加到对应的集合中
        tableCompareMap.put(tableName, compareInfo);

        // 添加sql脚本
        // The key is the table name as written in the script, after trimming. updateSqlindex must
        // receive that same spelling. A later check of the same table replaces the statements of
        // an earlier one, so indexes created since are not created again.
        tableSqlMap.put(tableName, needExecuteList);
    }

    /**
     * 匹配脚本索引和数据库索引:按索引名称匹配
     * 
     * @param indexInfo
     * @param sqlIndexMap
     * @return
     */
    private boolean hasIndex(IndexInfo indexInfo, Map<String, Set<String>> sqlIndexMap) {
        boolean result = false;// 默认两者不匹配

        // 比较脚本索引与当前表每组索引，若存在类似的记录，则跳出循环
        for (String key : sqlIndexMap.keySet()) {
            // Matches by name alone, ignoring case and the column sets, and stops at the first
            // equal key. It returns false for an empty map or a null indexName.
            result = key.equalsIgnoreCase(indexInfo.getIndexName());
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * 获取数据库的所有索引相关信息的方法
     */
    private void getAllWarningInfo() {
        // Cleared first, so tables that no longer reach the row threshold drop out of the result,
        // and a failure partway leaves only the tables processed before it.
        indexWarningList.clear();
        DruidDataSource druidDataSource = (DruidDataSource) Db.use().getDataSourceConfig().getDataSource();
        boolean isMySql = false;
        boolean isOracle = false;
        boolean isSqlserver = false;
        boolean isDM = false;
        boolean isGaussdb100 = false;

        // When the data source reports no type, the driver class name is searched for these
        // substrings in this order, and the first hit wins.
        if (druidDataSource.getDbType() != null) {
            if ("mysql".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isMySql = true;
            }
            else if ("oracle".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isOracle = true;
            }
            else if ("sqlserver".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isSqlserver = true;
            }
            else if ("dm".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isDM = true;
            }
            else if ("zenith".equalsIgnoreCase(druidDataSource.getDbType().trim())) {
                isGaussdb100 = true;
            }
        }
        else {
            if (druidDataSource.getDriverClassName().indexOf("mysql") != -1) {
                isMySql = true;
            }
            else if (druidDataSource.getDriverClassName().indexOf("oracle") != -1) {
                isOracle = true;
            }
            else if (druidDataSource.getDriverClassName().indexOf("sqlserver") != -1) {
                isSqlserver = true;
            }
            else if (druidDataSource.getDriverClassName().indexOf("dm") != -1) {
                isDM = true;
            }
            else if (druidDataSource.getDriverClassName().indexOf("zenith") != -1) {
                isGaussdb100 = true;
            }
        }

        // Only tables whose catalog statistics report at least this many rows are examined.
        int limintCount = 500;

        // 查询数据库表集合以及其数据数量方法
        String countSql = "";
        // Row counts come from catalog statistics (information_schema.tables, all_tables,
        // sysindexes, user_tables) rather than from counting rows, so they are only as current as
        // those statistics. The Oracle query reads all_tables, while the DM and Gauss queries read
        // user_tables.
        String mysqlCountSql = "select table_name,table_rows from information_schema.tables where TABLE_SCHEMA = database() and table_rows>="
                + limintCount + " order by table_name";
        String oracleCountSql = "select table_name,num_rows as table_rows from all_tables where num_rows>=" + limintCount
                + " order by table_name";
        String sqlserverCountSql = "SELECT object_name(i.id) as table_name,ROWS as table_rows FROM sysindexes i INNER JOIN sysObjects o ON (o.id = i.id AND o.xType = 'U ') WHERE indid < 2 and ROWS>="
                + limintCount + " ORDER BY table_name";
        String dmCountSql = "select table_name,num_rows as table_rows from user_tables where num_rows>=" + limintCount
                + " order by table_name";
        String gaussCountSql = "select table_name,num_rows as table_rows from user_tables where num_rows>=" + limintCount
                + " order by table_name";
        List<CheckRecord> tableList = null;

        // 根据数据库类型设置各自相关的sql语句--以及用于查询数据库表数量的sql语句，以便后面针对性调用
        if (isMySql) {
            countSql = mysqlCountSql;
        }
        else if (isOracle) {
            countSql = oracleCountSql;
        }
        else if (isSqlserver) {
            countSql = sqlserverCountSql;
        }
        else if (isDM) {
            countSql = dmCountSql;
        }
        else if (isGaussdb100) {
            countSql = gaussCountSql;
        }

        tableList = Db.find(countSql);// 数据库获取表

        // 逐个遍历表，获取过滤掉空表的表信息
        if (tableList != null && !tableList.isEmpty()) {
            List<CheckRecord> list = null;// 数据库索引列表
            for (CheckRecord tableRecord : tableList) {
                list = null;// 重置数据库索引列表
                // Column labels may come back in lower or upper case depending on the database, so
                // the lowercase key is tried first and the uppercase one second. The name is
                // lowercased for the map key.
                String tableName = tableRecord.get("table_name") != null
                        ? StringUtil.toLowerCase(tableRecord.get("table_name").toString())
                        : StringUtil.toLowerCase(tableRecord.get(StringUtil.toUpperCase("table_name")).toString());

                String tableRowCountStr = tableRecord.get("table_rows") != null
                        ? StringUtil.toLowerCase(tableRecord.get("table_rows").toString())
                        : tableRecord.get(StringUtil.toUpperCase("table_rows")).toString();
                int tableRowCount = 0;
                if (CheckStringUtil.isNotEmpty(tableRowCountStr)) {
                    // An empty count leaves 0. A value that is not an integer literal makes
                    // parseInt throw, and this method does not catch it.
                    tableRowCount = Integer.parseInt(tableRowCountStr);
                }

                String mysqlSql = "show index from " + tableName;
                String oraSql = "select i.index_name,c.column_name from user_indexes i, user_ind_columns c where i.index_name = c.index_name and lower(i.TABLE_NAME)=?";
                String sql = "EXEC sp_helpindex " + tableName;

                // 动态赋值比较结果及其状态
                IndexWarningInfo warningInfo = new IndexWarningInfo();
                // Defaults to 2 (some index exists) and is changed below for the primary-only and
                // no-index cases. 3 marks a failed query.
                warningInfo.setWarnStatus(2);

                // 各表的数据库索引的组合信息
                Map<String, Set<String>> sqlIndexMap = new LinkedHashMap<String, Set<String>>();

                // 查询表的数据库索引信息
                if (isMySql) {
                    try {
                        list = Db.find(mysqlSql);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        warningInfo.setWarnStatus(3);
                    }
                    if (list != null && !list.isEmpty()) {
                        for (CheckRecord record : list) {
                            String keyName = record.get("Key_name").toString().toLowerCase();
                            String columnName = record.get("Column_name").toString().toLowerCase();
                            if (sqlIndexMap.containsKey(keyName)) {// 存在相同的索引key,宽泛
                                sqlIndexMap.get(keyName).add(columnName);
                            }
                            else {
                                Set<String> columnSet = new HashSet<>();
                                columnSet.add(columnName);
                                sqlIndexMap.put(keyName, columnSet);
                            }
                        }
                    }
                }
                else if (isOracle || isDM || isGaussdb100) {
                    // 获取普通索引信息
                    list = Db.find(oraSql, StringUtil.toLowerCase(tableName));
                    // Only the ordinary-index query runs here, without the primary-key constraint
                    // query used in addCompareResult, and a failure is not caught in this method.
                    if (list != null && !list.isEmpty()) {
                        for (CheckRecord record : list) {
                            String keyName = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("index_name")).toString());
                            String columnName = StringUtil.toLowerCase(record.get(StringUtil.toUpperCase("column_name")).toString());
                            if (sqlIndexMap.containsKey(keyName)) {// 存在相同的索引key.宽泛
                                sqlIndexMap.get(keyName).add(columnName);
                            }
                            else {
                                Set<String> columnSet = new HashSet<>();
                                columnSet.add(columnName);
                                sqlIndexMap.put(keyName, columnSet);
                            }
                        }
                    }
                }
                else if (isSqlserver) {
                    try {
                        list = Db.find(sql);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        warningInfo.setWarnStatus(3);
                    }
                    if (list != null && !list.isEmpty()) {
                        for (CheckRecord record : list) {
                            String keyName = record.get("index_name").toString().toLowerCase();
                            String columnNames = record.get("index_keys").toString().toLowerCase();
                            Set<String> columnSet = new HashSet<>();
                            String[] columnNameArray = columnNames.split(",");
                            for (String columnName : columnNameArray) {
                                columnSet.add(StringUtil.toLowerCase(columnName).trim());
                            }
                            sqlIndexMap.put(keyName, columnSet);
                        }
                    }
                }

                /* 匹配数据库索引信息以确定当前表状态 */
                // 若存在唯一索引--排除oracle(主键自带唯一索引的原生特性?及其他可能存在的未完全确定的先决条件--表未设置为空可能帮助找回原因),若存在且只有唯一索引，则认为没有索引(或原始索引字段缺失)
                if (sqlIndexMap.size() == 1 && !isOracle) {
                    for (String indexName : sqlIndexMap.keySet()) {
                        if (StringUtil.toLowerCase(indexName).contains("primary")) {
                            warningInfo.setWarnStatus(1);
                        }
                    }
                }
                else if (sqlIndexMap.size() < 1) {
                    // No index at all gives status 0, unless the query failed, in which case 3 is
                    // kept.
                    if (warningInfo.getWarnStatus() != 3) {
                        warningInfo.setWarnStatus(0);
                    }
                }

                // 设置索引集合
                warningInfo.setSqlIndexMap(sqlIndexMap);
                // Every table above the threshold is stored, whatever its status.
                warningInfo.setTableRowCount(tableRowCount);

                // 添加到对应的集合中
                indexWarningList.put(tableName, warningInfo);
            }
        }
    }

    /**
     * Runs the stored statements for the table named by the tablename parameter and reports "OK"
     * or a message under result. It relies on an earlier check having filled tableSqlMap.
     */
    @CheckRequestMapping("/updateSqlindex")
    @CheckResponseBody
    public Map<String, Object> updateSqlindex(HttpServletRequest request) {
        String tablename = request.getParameter("tablename");
        Map<String, Object> indexmap = new HashMap<String, Object>();

        if (CheckStringUtil.isEmpty(tablename)) {
            indexmap.put("result", "未获取到数据表名称");
            return indexmap;
        }

        if (tableSqlMap == null || tableSqlMap.isEmpty()) {
            indexmap.put("result", "未获取到索引语句集合");
            return indexmap;
        }

        // The lookup is exact and case-sensitive against the table name as spelled in the script.
        if (tableSqlMap.get(tablename) == null || tableSqlMap.get(tablename).isEmpty()) {
            indexmap.put("result", "未获取到表：" + tablename + "对应的索引语句集合");
            return indexmap;
        }

        // 执行sql脚本
        try {
            // The statements come from a HashSet, so their order is unspecified. On the first
            // failure the rest are skipped and earlier ones stay applied. Entries are never
            // removed here, so calling again reruns the same statements until a new check replaces
            // them.
            for (String sql : tableSqlMap.get(tablename)) {
                // Every ";" in the statement is removed, not only a trailing one.
                Db.update(sql.replace(";", ""));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            indexmap.put("result", "执行索引语句出错！" + e.getMessage());
            return indexmap;
        }

        indexmap.put("result", "OK");
        return indexmap;
    }

    /**
     * 脚本索引信息实体
     *
     */
    class IndexInfo
    {

        /**
         * Index type from the first field, or null when that field is blank.
         */
        private String indexType;

        /**
         * Lowercased column names, or null when the definition listed none.
         */
        private Set<String> indexKeys;

        /**
         * Third field when present, otherwise the index type; hasIndex matches it against database
         * index names.
         */
        private String indexName;

        /**
         * The statement line after normalization, still including any trailing ";", which
         * updateSqlindex strips before running it.
         */
        private String sql;

        public IndexInfo() {
        }

        public IndexInfo(String indexType, Set<String> indexKeys, String indexName, String sql) {
            this.indexType = indexType;
            this.indexKeys = indexKeys;
            this.indexName = indexName;
            this.sql = sql;
        }

        public String getIndexType() {
            return indexType;
        }

        public void setIndexType(String indexType) {
            this.indexType = indexType;
        }

        public Set<String> getIndexKeys() {
            return indexKeys;
        }

        public void setIndexKeys(Set<String> indexKeys) {
            this.indexKeys = indexKeys;
        }

        public String getIndexName() {
            return indexName;
        }

        public void setIndexName(String indexName) {
            this.indexName = indexName;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }
    }

    /**
     * 脚本和数据库的索引比较结果实体
     *
     */
    class IndexCompareInfo
    {

        /**
         * 状态标识，0为未知，1为缺失索引，2为索引不匹配，3为查询数据库索引出错
         */
        private int syncStatus;

        /**
         * 数据库索引列表
         */
        private List<CheckRecord> dbIndexList;

        /**
         * sql语句索引键组合
         */
        private Map<String, Set<String>> sqlIndexMap;

        /**
         * 当前状态下需要执行的sql列表
         * 
         */
        private Set<String> needExecuteList;

        public IndexCompareInfo() {
        }

        /**
         * Leaves sqlIndexMap unset; addCompareResult instead uses the no-argument constructor and
         * fills every field through setters.
         */
        public IndexCompareInfo(int syncStatus, List<CheckRecord> dbIndexList, Set<String> needExecuteList) {
            this.syncStatus = syncStatus;
            this.dbIndexList = dbIndexList;
            this.needExecuteList = needExecuteList;
        }

        public int getSyncStatus() {
            return syncStatus;
        }

        public void setSyncStatus(int syncStatus) {
            this.syncStatus = syncStatus;
        }

        public List<CheckRecord> getDbIndexList() {
            return dbIndexList;
        }

        public void setDbIndexList(List<CheckRecord> dbIndexList) {
            this.dbIndexList = dbIndexList;
        }

        public Map<String, Set<String>> getSqlIndexMap() {
            return sqlIndexMap;
        }

        public void setSqlIndexMap(Map<String, Set<String>> sqlIndexMap) {
            this.sqlIndexMap = sqlIndexMap;
        }

        public Set<String> getNeedExecuteList() {
            return needExecuteList;
        }

        public void setNeedExecuteList(Set<String> needExecuteList) {
            this.needExecuteList = needExecuteList;
        }
    }

    /**
     * 数据库的索引比较结果实体
     *
     */
    class IndexWarningInfo
    {

        /**
         * 状态标识，0为无索引，1为只有主键索引，2为存在其他索引，3为查询索引出错
         */
        private int warnStatus;

        /**
         * 表数据量
         */
        private int tableRowCount = 0;

        /**
         * sql语句索引键组合
         */
        private Map<String, Set<String>> sqlIndexMap;

        /**
         * getAllWarningInfo sets the status to 2 right after creating an instance, before any
         * query runs.
         */
        public IndexWarningInfo() {
        }

        public IndexWarningInfo(int warnStatus, int tableRowCount, Map<String, Set<String>> sqlIndexMap) {
            this.warnStatus = warnStatus;
            this.tableRowCount = tableRowCount;
            this.sqlIndexMap = sqlIndexMap;
        }

        public int getWarnStatus() {
            return warnStatus;
        }

        public void setWarnStatus(int warnStatus) {
            this.warnStatus = warnStatus;
        }

        public Map<String, Set<String>> getSqlIndexMap() {
            return sqlIndexMap;
        }

        public void setSqlIndexMap(Map<String, Set<String>> sqlIndexMap) {
            this.sqlIndexMap = sqlIndexMap;
        }

        public int getTableRowCount() {
            return tableRowCount;
        }

        public void setTableRowCount(int tableRowCount) {
            this.tableRowCount = tableRowCount;
        }
    }
}
