/*
 * Turns an XML description of schema differences into Liquibase changes, renders them as SQL for
 * MySQL, Oracle or SQL Server, and writes an export script and a check query into a timestamped
 * folder. Parse first resets the shared instance lists and flags. It then reads each XML section
 * in turn and hands every entry to a per-kind export method. Each export method builds a Liquibase
 * change in its own ChangeSet, renders it through CheckGenerateSqlUtil.toSql, pairs it with a
 * dialect-specific check query and appends the pair to a list. Parse finally merges the lists into
 * a change group and an additional group, writes the files, and returns both groups in a map.
 */
package com.quaralia.check.service;

import com.quaralia.check.db.record.SqlexportModel;
import com.quaralia.check.factory.ReadXmlFactory;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckGenerateSqlUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import liquibase.change.AddColumnConfig;
import liquibase.change.ColumnConfig;
import liquibase.change.ConstraintsConfig;
import liquibase.change.core.AddColumnChange;
import liquibase.change.core.CreateIndexChange;
import liquibase.change.core.CreateTableChange;
import liquibase.change.core.DeleteDataChange;
import liquibase.change.core.DropColumnChange;
import liquibase.change.core.DropIndexChange;
import liquibase.change.core.DropTableChange;
import liquibase.change.core.InsertDataChange;
import liquibase.change.core.UpdateDataChange;
import liquibase.changelog.ChangeSet;

/**
 * Sql文件生成服务类
 */
public class SqlexportService
{
    /**
     * Create-table and drop-table entries, one per XML element. Each holds the rendered SQL and a
     * query that counts catalog tables with that name.
     */
    private List<SqlexportModel> tablelist = new ArrayList<>();

    /**
     * Add-column and drop-column entries, one per XML element, however many columns that element
     * lists.
     */
    private List<SqlexportModel> columnlist = new ArrayList<>();

    /**
     * Index entries, one per child of each addIndex or dropIndex element.
     */
    private List<SqlexportModel> indexlist = new ArrayList<>();

    /**
     * Trigger entries carry only a message in exportsql and no check SQL. They reach the
     * additional list, not the export file.
     */
    private List<SqlexportModel> triggerlist = new ArrayList<>();

    /**
     * View messages only; like the other message lists, these never produce runnable SQL.
     */
    private List<SqlexportModel> viewlist = new ArrayList<>();

    /**
     * Procedure messages only.
     */
    private List<SqlexportModel> procudurelist = new ArrayList<>();

    /**
     * Holds function messages and also sequence messages, because the sequences section appends
     * here too.
     */
    private List<SqlexportModel> functionlist = new ArrayList<>();

    /**
     * Insert, delete and update entries, in the order the row sections are read.
     */
    private List<SqlexportModel> rowlist = new ArrayList<>();

    /**
     * Insertion-ordered map returned by Parse, so dbchangelist comes before dbadditionallist.
     */
    private Map<String, Object> sqlexportmap = new LinkedHashMap<>();

    /**
     * Table, column, row and index entries concatenated in that fixed order. The export file and
     * the check file are written from this list.
     */
    private List<SqlexportModel> dbchangelist = new ArrayList<>();

    /**
     * Message-only entries returned to the caller but never written to a file.
     */
    private List<SqlexportModel> dbadditionallist = new ArrayList<>();

    /**
     * At most one of the three flags is set per Parse call. They pick the dialect of the check SQL
     * and the where clauses built by the helpers, so the helpers must run after Parse sets them.
     */
    private boolean isMySql = false;

    private boolean isOracle = false;

    private boolean isSqlserver = false;

    /**
     * 解析差异XML,生成变更Sql并写入导出文件与校验文件
     * 
     * @param xml
     *            差异XML
     * @param dbtype
     *            数据库类型
     * @return 变更列表与附加对象列表
     */
    @SuppressWarnings("resource")
    public Map<String, Object> Parse(String xml, String dbtype) {
        // Replaces every list, the map and the flags, so a reused instance starts empty. A map
        // returned by an earlier call keeps its own lists.
        initParamers();
        // Only the exact lowercase values "mysql", "oracle" and "sqlserver" set a flag. For any other
        // dbtype all three flags stay false, so the per-database check SQL branches below set
        // nothing.
        if ("mysql".equals(dbtype)) {
            isMySql = true;
        }
        else if ("oracle".equals(dbtype)) {
            isOracle = true;
        }
        else if ("sqlserver".equals(dbtype)) {
            isSqlserver = true;
        }

        // Each section below is fetched by tag and walked two levels deep: first the section
        // nodes, then their action elements, whose tag picks the export method.
        CheckReadXML read = ReadXmlFactory.getReadXml(xml);

        List<CheckXMLNode> tableservice = read.getXMLNodeListByTag("tables");
        for (CheckXMLNode node : tableservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                // The first attribute of each action element is taken as the table name by
                // position, so an element with no attributes makes get(0) throw.
                String tablename = childnode.getAttribute().get(0).getTextValue();
                if ("createTable".equals(childnode.getTagName())) {
                    Createtablesexport(childnode.getChildren(), tablename, dbtype);
                }
                if ("dropTable".equals(childnode.getTagName())) {
                    Droptablesexport(childnode.getChildren(), tablename, dbtype);
                }
            }
        }

        // Each addColumn or dropColumn element becomes a single entry that covers all of its
        // columns.
        List<CheckXMLNode> columnservice = read.getXMLNodeListByTag("columns");
        for (CheckXMLNode node : columnservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                String tablename = childnode.getAttribute().get(0).getTextValue();
                if ("addColumn".equals(childnode.getTagName())) {
                    Addcolumnsexport(childnode.getChildren(), tablename, dbtype);
                }
                if ("dropColumn".equals(childnode.getTagName())) {
                    Dropcolumnsexport(childnode.getChildren(), tablename, dbtype);
                }
            }
        }

        List<CheckXMLNode> rowservice = read.getXMLNodeListByTag("rows");
        for (CheckXMLNode node : rowservice) {
            // The three row values are declared per rows node, not per child. A child lacking one
            // of these attributes therefore reuses the value left by an earlier sibling.
            String rowtablename = "";
            String rowKey = "";
            String keyValue = "";
            for (CheckXMLNode childnode : node.getChildren()) {
                // Unlike the other sections, row attributes are matched by tag name rather than by
                // position.
                for (CheckXMLNode itemnode : childnode.getAttribute()) {
                    if ("tableName".equals(itemnode.getTagName())) {
                        rowtablename = itemnode.getTextValue();
                    }
                    else if ("rowKey".equals(itemnode.getTagName())) {
                        rowKey = itemnode.getTextValue();
                    }
                    else if ("keyValue".equals(itemnode.getTagName())) {
                        keyValue = itemnode.getTextValue();
                    }
                }

                if ("addRow".equals(childnode.getTagName())) {
                    Addrowexport(childnode.getChildren(), rowtablename, dbtype);
                }
                if ("dropRow".equals(childnode.getTagName())) {
                    Droprowsexport(childnode.getChildren(), rowtablename, dbtype);
                }
                if ("updateRow".equals(childnode.getTagName())) {
                    // Only updateRow uses rowKey and keyValue; they become the where clause of the
                    // update.
                    Updaterowsexport(childnode.getChildren(), rowtablename, dbtype, rowKey, keyValue);
                }
            }
        }

        // Every child of an addIndex or dropIndex element becomes its own index entry.
        List<CheckXMLNode> indexservice = read.getXMLNodeListByTag("indexs");
        for (CheckXMLNode node : indexservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                String tablename = childnode.getAttribute().get(0).getTextValue();
                if ("addIndex".equals(childnode.getTagName())) {
                    Addindexsexport(childnode.getChildren(), tablename, dbtype);
                }
                if ("dropIndex".equals(childnode.getTagName())) {
                    Dropindexsexport(childnode.getChildren(), tablename, dbtype);
                }
            }
        }

        // Views, triggers, procedures, functions and sequences yield only a message in exportsql
        // and no SQL to run. A child whose tag is neither the create nor the drop form still adds
        // an entry, with a null exportsql.
        List<CheckXMLNode> viewservice = read.getXMLNodeListByTag("views");
        for (CheckXMLNode node : viewservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                String viewname = childnode.getAttribute().get(0).getTextValue();
                SqlexportModel temp = new SqlexportModel();
                if ("createView".equals(childnode.getTagName())) {
                    temp.setExportsql("缺少视图:" + viewname);
                }
                else if ("dropView".equals(childnode.getTagName())) {
                    temp.setExportsql("存在多余视图:" + viewname);
                }
                viewlist.add(temp);
            }
        }

        List<CheckXMLNode> triggerservice = read.getXMLNodeListByTag("triggers");
        for (CheckXMLNode node : triggerservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                String tablename = childnode.getAttribute().get(0).getTextValue();
                SqlexportModel temp = new SqlexportModel();
                if ("createTrigger".equals(childnode.getTagName())) {
                    // The trigger name comes from the first attribute of the element's first
                    // child, so an element without children throws.
                    temp.setExportsql("表" + tablename + "缺少触发器:"
                            + childnode.getChildren().get(0).getAttribute().get(0).getTextValue());
                }
                else if ("dropTrigger".equals(childnode.getTagName())) {
                    temp.setExportsql("表" + tablename + "存在多余触发器:"
                            + childnode.getChildren().get(0).getAttribute().get(0).getTextValue());
                }
                triggerlist.add(temp);
            }
        }

        List<CheckXMLNode> procedureservice = read.getXMLNodeListByTag("procedures");
        for (CheckXMLNode node : procedureservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                String procedurename = childnode.getAttribute().get(0).getTextValue();
                SqlexportModel temp = new SqlexportModel();
                if ("createProcedure".equals(childnode.getTagName())) {
                    temp.setExportsql("缺少存储过程:" + procedurename);
                }
                else if ("dropProcedure".equals(childnode.getTagName())) {
                    temp.setExportsql("存在多余存储过程:" + procedurename);
                }
                procudurelist.add(temp);
            }
        }

        List<CheckXMLNode> functionservice = read.getXMLNodeListByTag("functions");
        for (CheckXMLNode node : functionservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                String functionname = childnode.getAttribute().get(0).getTextValue();
                SqlexportModel temp = new SqlexportModel();
                if ("createFunction".equals(childnode.getTagName())) {
                    temp.setExportsql("缺少函数:" + functionname);
                }
                else if ("dropFunction".equals(childnode.getTagName())) {
                    temp.setExportsql("存在多余函数:" + functionname);
                }
                functionlist.add(temp);
            }
        }

        List<CheckXMLNode> sequenceservice = read.getXMLNodeListByTag("sequences");
        for (CheckXMLNode node : sequenceservice) {
            for (CheckXMLNode childnode : node.getChildren()) {
                String sequencename = childnode.getAttribute().get(0).getTextValue();
                SqlexportModel temp = new SqlexportModel();
                if ("createSequence".equals(childnode.getTagName())) {
                    temp.setExportsql("缺少序列:" + sequencename);
                }
                else if ("dropSequence".equals(childnode.getTagName())) {
                    temp.setExportsql("存在多余序列:" + sequencename);
                }
                // Sequence messages go into functionlist, so they appear among the function
                // entries in the additional list.
                functionlist.add(temp);
            }
        }

        // This fixed order, not the XML order, sets the statement order in the export script:
        // tables first, then columns, rows and indexes.
        dbchangelist.addAll(tablelist);
        dbchangelist.addAll(columnlist);
        dbchangelist.addAll(rowlist);
        dbchangelist.addAll(indexlist);
        dbadditionallist.addAll(viewlist);
        dbadditionallist.addAll(functionlist);
        dbadditionallist.addAll(procudurelist);
        dbadditionallist.addAll(triggerlist);
        sqlexportmap.put("dbchangelist", dbchangelist);
        sqlexportmap.put("dbadditionallist", dbadditionallist);

        try {
            long time = System.currentTimeMillis();
            // Both files share a folder named after the current epoch milliseconds under the
            // deploy path's check folder. For dbtype mysql the files are
            // check/<millis>/mysqlexport.sql and mysqlcheck.sql.
            File file = new File(
                    CheckClassPathUtil.getDeployWarPath() + "check" + File.separatorChar + time);
            if (!file.exists()) {
                // mkdirs also creates missing parent folders; without the folder the FileWriters
                // below cannot open their files.
                file.mkdirs();
            }
            // FileWriter creates or truncates the file and writes text in the platform default
            // charset.
            FileWriter writer = new FileWriter(CheckClassPathUtil.getDeployWarPath() + "check"
                    + File.separatorChar + time + File.separatorChar + dbtype + "export.sql");

            FileWriter writercheck = new FileWriter(CheckClassPathUtil.getDeployWarPath() + "check"
                    + File.separatorChar + time + File.separatorChar + dbtype + "check.sql");

            // For MySQL, every statement is placed in the body of a temporary stored procedure
            // that is created, called and then dropped. GO separates those steps, and the
            // DELIMITER lines are written commented out.
            if ("mysql".equals(dbtype)) {
                writer.write("-- \u5982\u9700\u624b\u5de5\u5728navicat\u4e2d\u6267\u884c\uff0c\u628a\u8bed\u53e5\u62f7\u8d1d\u5230\u67e5\u8be2\u8bbe\u8ba1\u5668\uff0c\u7136\u540e\u5c06\u4e0b\u4e00\u884cDELIMITER GO\u548c\u6700\u540e\u4e00\u884c\u7684DELIMITER ; \u6ce8\u91ca\u53bb\u9664\u5373\u53ef --\r\n");
                writer.write("-- DELIMITER GO --\r\n");
                writer.write("DROP PROCEDURE IF EXISTS `epoint_proc_alter`;\r\n");
                writer.write("GO\r\nCREATE PROCEDURE `epoint_proc_alter` ()\r\n");
                writer.write("BEGIN\r\n");
                // Each exportsql is written exactly as toSql produced it, with no separator added
                // here.
                for (SqlexportModel model : dbchangelist) {
                    writer.write(model.getExportsql());
                }
                writer.write("END;\r\n");
                writer.write("GO\r\nCALL epoint_proc_alter ();\r\n");
                writer.write("GO\r\nDROP PROCEDURE IF EXISTS `epoint_proc_alter`;\r\n");
                writer.write("GO\r\n");
                writer.write("-- DELIMITER ; --");
            }
            else if ("oracle".equals(dbtype)) {
                writer.write("-- \u5982\u9700\u624b\u5de5\u5728PL/SQL\u4e2d\u6267\u884c\uff0c\u628a\u8bed\u53e5\u62f7\u8d1d\u5230\u67e5\u8be2\u8bbe\u8ba1\u5668\uff0c\u7136\u540e\u5c06\u4e0b\u4e00\u884cBEGIN\u548c\u6700\u540e\u4e00\u884c\u7684END;\u524d\u7684\u6ce8\u91ca\u53bb\u9664\u5373\u53ef \r\n");
                writer.write("-- BEGIN\r\n");
                // For Oracle, all statements run inside one anonymous PL/SQL block.
                writer.write("begin\r\n");
                for (SqlexportModel model : dbchangelist) {
                    // DDL must go through execute immediate inside a PL/SQL block
                    if (model.getExportsql().toLowerCase().startsWith("drop")
                            || model.getExportsql().toLowerCase().startsWith("alter")
                            || model.getExportsql().toLowerCase().startsWith("create")) {
                        // Removes every semicolon and CRLF pair and doubles single quotes, so the
                        // statement fits in one quoted literal. For example, drop table T;
                        // followed by CRLF becomes execute immediate 'drop table T';.
                        writer.write("execute immediate '" + model.getExportsql().replaceAll(";", "")
                                .replaceAll("\r\n", "").replace("'", "''") + "';\r\n");
                    }
                    else {
                        // Statements that are not drop, alter or create, such as inserts, updates
                        // and deletes, each get their own nested begin/end block.
                        writer.write("begin\r\n");
                        writer.write(model.getExportsql() + "\r\n");
                        writer.write("end;\r\n");
                    }
                }
                writer.write("end;\r\n");
                writer.write("-- end;\r\n");
            }
            else if ("sqlserver".equals(dbtype)) {
                // For SQL Server, a GO batch separator line follows each statement. For any other
                // dbtype, nothing is written to the export file.
                for (SqlexportModel model : dbchangelist) {
                    writer.write(model.getExportsql());
                    writer.write("GO\r\n");
                }
            }

            // Only the check SQL of the last change entry is written to the check file. No entry,
            // or a null or empty value, leaves the check file empty.
            String checkSql = dbchangelist.isEmpty() ? null : dbchangelist.get(dbchangelist.size() - 1).getChecksql();
            if (!CheckStringUtil.isEmpty(checkSql)) {
                writercheck.write(dbchangelist.get(dbchangelist.size() - 1).getChecksql());
            }

            // The writers are flushed and closed only on this path. An IOException is printed and
            // the map is still returned with all its entries.
            writer.flush();
            writer.close();
            writercheck.flush();
            writercheck.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return sqlexportmap;
    }

    private void Updaterowsexport(List<CheckXMLNode> children, String tablename, String dbtype, String rowKey,
                                  String keyValue) {
        for (CheckXMLNode node : children) {
            Generateupdaterowsql(node.getAttribute(), tablename, dbtype, rowKey, keyValue);
        }
    }

    /**
     * Builds one update that sets a single column, taken from the name and value attributes, on
     * the rows matched by rowKey and keyValue. If several non-empty name or value attributes
     * appear, the last one wins.
     */
    private void Generateupdaterowsql(List<CheckXMLNode> list, String tablename, String dbtype, String rowKey,
                                      String keyValue) {
        List<ChangeSet> changeSetList = new ArrayList<>();
        // Each change sits alone in a ChangeSet with a random UUID id, so toSql renders just that
        // change; the export methods below follow the same pattern.
        ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null,
                null, null, false, null, null);
        UpdateDataChange updateDataChange = new UpdateDataChange();
        updateDataChange.setTableName(tablename);

        String checksql = "select count(*) from " + tablename + " where ";
        ColumnConfig columnConfig = new ColumnConfig();
        for (CheckXMLNode attribute : list) {
            if (CheckStringUtil.isNotEmpty(attribute.getTextValue())) {
                if ("name".equals(attribute.getTagName())) {
                    columnConfig.setName(attribute.getTextValue());
                }
                if ("value".equals(attribute.getTagName())) {
                    columnConfig.setValue(attribute.getTextValue());
                }
            }
        }
        updateDataChange.addColumn(columnConfig);

        // For Oracle the key value is upper-cased: rowKey ID and keyValue abc give
        // ID=upper('abc'). For an unrecognised dbtype no where clause is set.
        if (isOracle) {
            updateDataChange.setWhere(rowKey + "=upper('" + escapeLiteral(keyValue) + "')");
        }
        else if (isMySql || isSqlserver) {
            updateDataChange.setWhere(rowKey + "='" + escapeLiteral(keyValue) + "'");
        }

        changeSetItem1.addChange(updateDataChange);
        changeSetList.add(changeSetItem1);
        String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);
        // The update holds only the one column added above, so this loop appends a single
        // condition with no and. Name N and value v give select count(*) from T where N = 'v'.
        for (ColumnConfig config : updateDataChange.getColumns()) {
            if (isOracle) {
                checksql += "upper(" + config.getName() + ") = upper('" + escapeLiteral(config.getValue()) + "')";
            }
            else {
                checksql += config.getName() + " = '" + escapeLiteral(config.getValue()) + "'";
            }
        }

        SqlexportModel tempmodel = new SqlexportModel();
        tempmodel.setExportsql(sql);
        tempmodel.setChecksql(checksql);
        rowlist.add(tempmodel);
    }

    /**
     * Each child becomes its own DropIndexChange in its own ChangeSet, so one dropIndex element
     * listing several indexes yields several entries.
     */
    private void Dropindexsexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        for (CheckXMLNode node : children) {
            List<ChangeSet> changeSetList = new ArrayList<>();
            ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null,
                    null, null, false, null, null);
            DropIndexChange dropIndexChange = new DropIndexChange();
            dropIndexChange.setTableName(tablename);
            Generatedropindexsql(node.getAttribute(), dropIndexChange);
            changeSetItem1.addChange(dropIndexChange);
            changeSetList.add(changeSetItem1);
            String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);

            // The rendered drop-index SQL is also printed to standard output.
            System.out.println(sql);
            SqlexportModel tempmodel = new SqlexportModel();
            tempmodel.setExportsql(sql);
            // Each check query looks the index up by table and index name in the dialect's
            // catalog; Oracle compares upper-cased names.
            if (isOracle) {
                tempmodel.setChecksql("select * from user_indexes where table_name=upper('" + escapeLiteral(tablename)
                        + "') and index_name=upper('" + escapeLiteral(dropIndexChange.getIndexName()) + "')");
            }
            else if (isMySql) {
                tempmodel.setChecksql("SHOW INDEX FROM " + tablename + " WHERE Key_name='"
                        + escapeLiteral(dropIndexChange.getIndexName()) + "'");
            }
            else if (isSqlserver) {
                tempmodel.setChecksql("select * from sys.indexes where object_id=object_id('" + escapeLiteral(tablename)
                        + "') and name='" + escapeLiteral(dropIndexChange.getIndexName()) + "'");
            }
            indexlist.add(tempmodel);
        }
    }

    /**
     * Reads only the indexName attribute. With several non-empty values the last one wins; with
     * none, the change keeps no index name.
     */
    private void Generatedropindexsql(List<CheckXMLNode> list, DropIndexChange dropIndexChange) {
        for (CheckXMLNode attribute : list) {
            if (CheckStringUtil.isNotEmpty(attribute.getTextValue())) {
                if ("indexName".equals(attribute.getTagName())) {
                    dropIndexChange.setIndexName(attribute.getTextValue());
                }
            }
        }
    }

    /**
     * Collects every non-empty columnName attribute, in XML order, as an index column. As a side
     * effect it sets the index name on the change passed in.
     */
    private List<AddColumnConfig> Generateaddindexsql(List<CheckXMLNode> list,
            CreateIndexChange createindexchange) {
        List<AddColumnConfig> addColumnConfig = new ArrayList<>();

        for (CheckXMLNode attribute : list) {
            if (CheckStringUtil.isNotEmpty(attribute.getTextValue())) {
                if ("columnName".equals(attribute.getTagName())) {
                    AddColumnConfig add = new AddColumnConfig();
                    add.setName(attribute.getTextValue());
                    addColumnConfig.add(add);
                }
                if ("indexName".equals(attribute.getTagName())) {
                    createindexchange.setIndexName(attribute.getTextValue());
                }
            }
        }
        return addColumnConfig;
    }

    /**
     * One entry is made per child element, each a CreateIndexChange on tablename whose columns
     * come from that child's attributes.
     */
    private void Addindexsexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        for (CheckXMLNode node : children) {
            List<ChangeSet> changeSetList = new ArrayList<>();
            ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null,
                    null, null, false, null, null);
            CreateIndexChange createIndexChange = new CreateIndexChange();
            createIndexChange.setTableName(tablename);
            List<AddColumnConfig> addColumnConfig = Generateaddindexsql(node.getAttribute(), createIndexChange);
            createIndexChange.setColumns(addColumnConfig);
            changeSetItem1.addChange(createIndexChange);
            changeSetList.add(changeSetItem1);
            String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);

            SqlexportModel tempmodel = new SqlexportModel();
            tempmodel.setExportsql(sql);
            if (isOracle) {
                tempmodel.setChecksql("select * from user_indexes where table_name=upper('" + escapeLiteral(tablename)
                        + "') and index_name=upper('" + escapeLiteral(createIndexChange.getIndexName()) + "')");
            }
            else if (isMySql) {
                // The MySQL check matches the first index column and the index name. It therefore
                // needs at least one columnName attribute; with an empty column list, get(0)
                // throws.
                tempmodel.setChecksql("SHOW INDEX FROM " + tablename + " WHERE COLUMN_name='"
                        + escapeLiteral(addColumnConfig.get(0).getName()) + "' AND Key_name='"
                        + escapeLiteral(createIndexChange.getIndexName()) + "'");
            }
            else if (isSqlserver) {
                tempmodel.setChecksql("select * from sys.indexes where object_id=object_id('" + escapeLiteral(tablename)
                        + "') and name='" + escapeLiteral(createIndexChange.getIndexName()) + "'");
            }
            indexlist.add(tempmodel);
        }
    }

    /**
     * Builds a DropTableChange for tablename without reading the children. The check counts
     * catalog tables with that name, scoped to the current schema on MySQL and upper-cased on
     * Oracle.
     */
    private void Droptablesexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        List<ChangeSet> changeSetList = new ArrayList<>();
        ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null, null,
                null, false, null, null);
        DropTableChange dropTableChange = new DropTableChange();
        dropTableChange.setTableName(tablename);
        changeSetItem1.addChange(dropTableChange);
        changeSetList.add(changeSetItem1);
        String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);

        SqlexportModel tempmodel = new SqlexportModel();
        tempmodel.setExportsql(sql);

        if (isMySql) {
            tempmodel.setChecksql(
                    "select count(*) from information_schema.TABLES where table_schema = database() and table_name = '"
                            + escapeLiteral(tablename) + "'");
        }
        else if (isOracle) {
            tempmodel.setChecksql("select count(*) from user_tables where table_name = upper('"
                    + escapeLiteral(tablename) + "')");
        }
        else if (isSqlserver) {
            tempmodel.setChecksql(
                    "select count(*) from information_schema.TABLES where table_name = '" + escapeLiteral(tablename)
                            + "'");
        }
        tablelist.add(tempmodel);
    }

    /**
     * Resets all per-call state. Parse calls it first so that the flags read by the helpers
     * reflect only the current dbtype.
     */
    private void initParamers() {
        sqlexportmap = new LinkedHashMap<>();
        tablelist = new ArrayList<>();
        columnlist = new ArrayList<>();
        indexlist = new ArrayList<>();
        triggerlist = new ArrayList<>();
        viewlist = new ArrayList<>();
        procudurelist = new ArrayList<>();
        functionlist = new ArrayList<>();
        rowlist = new ArrayList<>();
        dbchangelist = new ArrayList<>();
        dbadditionallist = new ArrayList<>();
        isMySql = false;
        isOracle = false;
        isSqlserver = false;
    }

    /**
     * 将值写入SQL字符串字面量时转义单引号
     */
    private static String escapeLiteral(String value) {
        // Doubles each single quote, so it's becomes it''s and the value stays one literal. Null
        // is returned unchanged and then concatenates as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Gathers one where parameter per child, then emits one delete statement per parameter.
     */
    private void Droprowsexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        DeleteDataChange deleteDataChange = new DeleteDataChange();

        for (CheckXMLNode node : children) {
            ColumnConfig columnConfig = Generatedroprowsql(node.getAttribute());
            deleteDataChange.addWhereParam(columnConfig);
        }

        // One DeleteDataChange is reused: each pass overwrites its where clause, adds it to a
        // fresh ChangeSet and renders it at once, so each statement carries only its own
        // condition. Parameters a=1 and b=2 give one delete where a='1' and another where b='2'.
        for (int i = 0; i < deleteDataChange.getWhereParams().size(); i++) {
            List<ChangeSet> changeSetList = new ArrayList<>();
            ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null,
                    null, null, false, null, null);
            deleteDataChange.setTableName(tablename);
            deleteDataChange.setWhere(deleteDataChange.getWhereParams().get(i).getName() + "='"
                    + escapeLiteral(deleteDataChange.getWhereParams().get(i).getValue()) + "'");
            changeSetItem1.addChange(deleteDataChange);
            changeSetList.add(changeSetItem1);
            String sql = "";
            SqlexportModel tempmodel = new SqlexportModel();
            // Delete SQL is rendered only when a dialect flag is set. Otherwise exportsql stays an
            // empty string and no check SQL is set.
            if (isMySql) {
                sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);
                tempmodel.setChecksql("select count(*) from " + tablename + " where "
                        + deleteDataChange.getWhereParams().get(i).getName() + " = '"
                        + escapeLiteral(deleteDataChange.getWhereParams().get(i).getValue()) + "'");
            }
            else if (isOracle) {
                sql = CheckGenerateSqlUtil.toSql(changeSetList, "oracle");
                tempmodel.setChecksql("select count(*) from " + tablename + " where upper("
                        + deleteDataChange.getWhereParams().get(i).getName() + ") = upper('"
                        + escapeLiteral(deleteDataChange.getWhereParams().get(i).getValue()) + "')");
            }
            else if (isSqlserver) {
                sql = CheckGenerateSqlUtil.toSql(changeSetList, "sqlserver");
                tempmodel.setChecksql("select count(*) from " + tablename + " where "
                        + deleteDataChange.getWhereParams().get(i).getName() + " = '"
                        + escapeLiteral(deleteDataChange.getWhereParams().get(i).getValue()) + "'");
            }

            tempmodel.setExportsql(sql);
            rowlist.add(tempmodel);
        }
    }

    /**
     * Builds one insert for tablename with one column per child, plus a check query that counts
     * rows matching every inserted value.
     */
    private void Addrowexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        List<ChangeSet> changeSetList = new ArrayList<>();
        ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null,
                null, null, false, null, null);
        InsertDataChange insertdatachange = new InsertDataChange();
        insertdatachange.setTableName(tablename);

        String checksql = "select count(*) from " + tablename + " where ";
        for (CheckXMLNode node : children) {
            ColumnConfig columnConfig = Generateaddrowsql(node.getAttribute());
            insertdatachange.addColumn(columnConfig);
        }
        changeSetItem1.addChange(insertdatachange);
        changeSetList.add(changeSetItem1);
        String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);

        for (ColumnConfig config : insertdatachange.getColumns()) {
            // after the first condition, further ones are joined with "and"
            if (checksql.indexOf("=") != -1) {
                if (isOracle) {
                    checksql += " and upper(" + config.getName() + ") = upper('" + escapeLiteral(config.getValue())
                            + "')";
                }
                else {
                    checksql += " and " + config.getName() + " = '" + escapeLiteral(config.getValue()) + "'";
                }
                continue;
            }
            if (isOracle) {
                checksql += "upper(" + config.getName() + ") = upper('" + escapeLiteral(config.getValue()) + "')";
            }
            else {
                checksql += config.getName() + " = '" + escapeLiteral(config.getValue()) + "'";
            }
        }

        SqlexportModel tempmodel = new SqlexportModel();
        tempmodel.setExportsql(sql);
        tempmodel.setChecksql(checksql);
        rowlist.add(tempmodel);
    }

    /**
     * Reads the non-empty name and value attributes, keeping the value as text whatever the column
     * type. An AddColumnConfig is returned under its ColumnConfig type.
     */
    private static ColumnConfig Generateaddrowsql(List<CheckXMLNode> list) {
        AddColumnConfig columnConfig1 = new AddColumnConfig();

        for (CheckXMLNode attribute : list) {
            if (CheckStringUtil.isNotEmpty(attribute.getTextValue())) {
                if ("name".equals(attribute.getTagName())) {
                    columnConfig1.setName(attribute.getTextValue());
                }
                if ("value".equals(attribute.getTagName())) {
                    columnConfig1.setValue(attribute.getTextValue());
                }
            }
        }

        return columnConfig1;
    }

    /**
     * Uses the same attribute rules as Generateaddrowsql but returns a plain ColumnConfig, which
     * serves as a delete where parameter.
     */
    private static ColumnConfig Generatedroprowsql(List<CheckXMLNode> list) {
        ColumnConfig columnConfig1 = new ColumnConfig();

        for (CheckXMLNode attribute : list) {
            if (CheckStringUtil.isNotEmpty(attribute.getTextValue())) {
                if ("name".equals(attribute.getTagName())) {
                    columnConfig1.setName(attribute.getTextValue());
                }
                if ("value".equals(attribute.getTagName())) {
                    columnConfig1.setValue(attribute.getTextValue());
                }
            }
        }

        return columnConfig1;
    }

    /**
     * Builds one DropColumnChange holding every column of the element. Columns are parsed with
     * Generatetablesql, and the check query uses only their names.
     */
    private void Dropcolumnsexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        List<ChangeSet> changeSetList = new ArrayList<>();
        ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null, null,
                null, false, null, null);
        DropColumnChange dropColumnChange = new DropColumnChange();
        dropColumnChange.setTableName(tablename);

        // Dialect-specific prefix, later narrowed by column name. For MySQL, table T and column C
        // give select count(*) from information_schema.columns where table_schema = database() and
        // table_name = 'T' and COLUMN_NAME = 'C'. For an unrecognised dbtype the prefix stays
        // empty.
        String checksql = "";
        if (isMySql) {
            checksql = "select count(*) from information_schema.columns where table_schema = database() and table_name = '"
                    + escapeLiteral(tablename) + "'";
        }
        else if (isSqlserver) {
            checksql = "select count(*) from information_schema.columns where table_name = '"
                    + escapeLiteral(tablename) + "'";
        }
        else if (isOracle) {
            checksql = "select count(*) from user_tab_columns where table_name = upper('"
                    + escapeLiteral(tablename) + "')";
        }

        for (CheckXMLNode node : children) {
            ColumnConfig columnConfig = Generatetablesql(node.getAttribute());
            dropColumnChange.addColumn(columnConfig);
        }

        // only the first column is checked
        for (ColumnConfig config : dropColumnChange.getColumns()) {
            // On Oracle both names are upper-cased, so table t and column c match the stored names
            // T and C.
            if (isOracle) {
                checksql += " and COLUMN_NAME = upper('" + escapeLiteral(config.getName()) + "')";
                break;
            }
            checksql += " and COLUMN_NAME = '" + escapeLiteral(config.getName()) + "'";
            break;
        }
        changeSetItem1.addChange(dropColumnChange);
        changeSetList.add(changeSetItem1);
        String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);

        SqlexportModel tempmodel = new SqlexportModel();
        tempmodel.setExportsql(sql);
        tempmodel.setChecksql(checksql);
        columnlist.add(tempmodel);
    }

    /**
     * Mirrors the drop path but builds an AddColumnChange. Its columns come from
     * Generateaddcolumnsql and keep their type, size and constraints.
     */
    private void Addcolumnsexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        List<ChangeSet> changeSetList = new ArrayList<>();
        ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null, null,
                null, false, null, null);
        AddColumnChange addColumnChange = new AddColumnChange();
        addColumnChange.setTableName(tablename);

        String checksql = "";
        if (isMySql) {
            checksql = "select count(*) from information_schema.columns where table_schema = database() and table_name = '"
                    + escapeLiteral(tablename) + "'";
        }
        else if (isSqlserver) {
            checksql = "select count(*) from information_schema.columns where table_name = '"
                    + escapeLiteral(tablename) + "'";
        }
        else if (isOracle) {
            checksql = "select count(*) from user_tab_columns where table_name = upper('"
                    + escapeLiteral(tablename) + "')";
        }

        for (CheckXMLNode node : children) {
            AddColumnConfig addColumnConfig = Generateaddcolumnsql(node.getAttribute());
            addColumnChange.addColumn(addColumnConfig);
        }

        // only the first column is checked
        for (ColumnConfig config : addColumnChange.getColumns()) {
            if (isOracle) {
                checksql += " and COLUMN_NAME = upper('" + escapeLiteral(config.getName()) + "')";
                break;
            }
            checksql += " and COLUMN_NAME = '" + escapeLiteral(config.getName()) + "'";
            break;
        }

        changeSetItem1.addChange(addColumnChange);
        changeSetList.add(changeSetItem1);
        String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);

        SqlexportModel tempmodel = new SqlexportModel();
        tempmodel.setExportsql(sql);
        tempmodel.setChecksql(checksql);
        columnlist.add(tempmodel);
    }

    /**
     * Builds an AddColumnConfig from name, type, size, primarykey and nullable attributes.
     * primarykey counts only when its text is exactly PRI. nullable NO gives false and any other
     * non-empty text gives true, while a missing nullable leaves it unset.
     */
    private static AddColumnConfig Generateaddcolumnsql(List<CheckXMLNode> list) {
        AddColumnConfig columnConfig1 = new AddColumnConfig();
        ConstraintsConfig constraintsConfig = new ConstraintsConfig();
        String[] arr = new String[2];

        for (CheckXMLNode attribute : list) {
            if (CheckStringUtil.isNotEmpty(attribute.getTextValue())) {
                if ("name".equals(attribute.getTagName())) {
                    columnConfig1.setName(attribute.getTextValue());
                }
                if ("type".equals(attribute.getTagName())) {
                    arr[0] = attribute.getTextValue();
                }
                if ("size".equals(attribute.getTagName())) {
                    arr[1] = attribute.getTextValue();
                }
                if ("primarykey".equals(attribute.getTagName()) && "PRI".equals(attribute.getTextValue())) {
                    constraintsConfig.setPrimaryKey(true);
                    columnConfig1.setConstraints(constraintsConfig);
                }
                if ("nullable".equals(attribute.getTagName())) {
                    if ("NO".equals(attribute.getTextValue())) {
                        constraintsConfig.setNullable(false);
                    }
                    else {
                        constraintsConfig.setNullable(true);
                    }
                }
            }
        }

        // The same constraints object is attached whether or not a primary key was found, so this
        // call covers the case where the primary key branch above never ran.
        columnConfig1.setConstraints(constraintsConfig);
        // Type and size are joined after the loop, so attribute order does not matter: type
        // varchar with size 50 gives varchar(50), and no size gives varchar.
        if (CheckStringUtil.isNotEmpty(arr[1])) {
            columnConfig1.setType(arr[0] + "(" + arr[1] + ")");
        }
        else {
            columnConfig1.setType(arr[0]);
        }

        return columnConfig1;
    }

    /**
     * Only children tagged column become table columns; other child tags are skipped. The rendered
     * SQL is returned as well as stored in tablelist.
     */
    private String Createtablesexport(List<CheckXMLNode> children, String tablename, String dbtype) {
        List<ChangeSet> changeSetList = new ArrayList<>();
        ChangeSet changeSetItem1 = new ChangeSet(UUID.randomUUID().toString(), null, false, false, null, null,
                null, false, null, null);
        CreateTableChange createTableChange = new CreateTableChange();
        createTableChange.setTableName(tablename);

        for (CheckXMLNode node : children) {
            if ("column".equals(node.getTagName())) {
                ColumnConfig columnconfig = Generatetablesql(node.getAttribute());
                createTableChange.addColumn(columnconfig);
            }
        }

        changeSetItem1.addChange(createTableChange);
        changeSetList.add(changeSetItem1);
        String sql = CheckGenerateSqlUtil.toSql(changeSetList, dbtype);

        SqlexportModel tempmodel = new SqlexportModel();
        tempmodel.setExportsql(sql);

        // Uses the same existence count as the drop-table path, so the query is identical for a
        // create and a drop of the same table.
        if (isMySql) {
            tempmodel.setChecksql(
                    "select count(*) from information_schema.TABLES where table_schema = database() and table_name = '"
                            + escapeLiteral(tablename) + "'");
        }
        else if (isOracle) {
            tempmodel.setChecksql("select count(*) from user_tables where table_name = upper('"
                    + escapeLiteral(tablename) + "')");

        }
        else if (isSqlserver) {
            tempmodel.setChecksql(
                    "select count(*) from information_schema.TABLES where table_name = '" + escapeLiteral(tablename)
                            + "'");
        }
        tablelist.add(tempmodel);
        return sql;
    }

    /**
     * Builds a ColumnConfig with the same attribute rules as Generateaddcolumnsql. The
     * create-table and drop-column paths share it, and it reads no instance state.
     */
    public static ColumnConfig Generatetablesql(List<CheckXMLNode> list) {
        ColumnConfig columnConfig1 = new ColumnConfig();
        ConstraintsConfig constraintsConfig = new ConstraintsConfig();
        String[] arr = new String[2];

        for (CheckXMLNode attribute : list) {
            if (CheckStringUtil.isNotEmpty(attribute.getTextValue())) {
                if ("name".equals(attribute.getTagName())) {
                    columnConfig1.setName(attribute.getTextValue());
                }
                if ("type".equals(attribute.getTagName())) {
                    arr[0] = attribute.getTextValue();
                }
                if ("size".equals(attribute.getTagName())) {
                    arr[1] = attribute.getTextValue();
                }
                if ("primarykey".equals(attribute.getTagName()) && "PRI".equals(attribute.getTextValue())) {
                    constraintsConfig.setPrimaryKey(true);
                }
                if ("nullable".equals(attribute.getTagName())) {
                    if ("NO".equals(attribute.getTextValue())) {
                        constraintsConfig.setNullable(false);
                    }
                    else {
                        constraintsConfig.setNullable(true);
                    }
                }
            }
        }

        columnConfig1.setConstraints(constraintsConfig);
        // Size is appended in parentheses only when non-empty, so type number with size 10 gives
        // number(10).
        if (CheckStringUtil.isNotEmpty(arr[1])) {
            columnConfig1.setType(arr[0] + "(" + arr[1] + ")");
        }
        else {
            columnConfig1.setType(arr[0]);
        }

        return columnConfig1;
    }
}
