package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database jobs through CheckServlet on the stand-in's tables and files. Rows, columns and
 * indexes a test adds are removed again, as others use the same database.
 */
public class DatabaseJobsTest {

    private static DemoApp app;

    @BeforeClass
    public static void start() throws Exception {
        DemoApp.start();
        app = DemoApp.loggedIn();
    }

    @Test
    public void tableStructureListsFieldsThatDifferFromTheDesign() throws Exception {
        Map<String, JSONObject> fields = DemoApp.byKey(app.get("/checktablestruct/checkStruct").body, "fieldName");
        // frame_ou: ouname designed longer, oushortname not in the table, operatedate not designed; code_main matches
        assertEquals(new HashSet<>(Arrays.asList("ouname", "oushortname", "operatedate")), fields.keySet());
        assertTrue(fields.get("ouname").getBoolean("typeFlag"));
        assertFalse(fields.get("ouname").getBoolean("lengthFlag"));
        assertEquals("", fields.get("oushortname").getString("sqlFieldType"));
        assertEquals("", fields.get("operatedate").getString("misFieldType"));
        try {
            app.post("/checktablestruct/changeDefaultConditon", "defaultFieldCheck=1");
            DemoApp.sql("update table_struct set fieldlength = 50 where fieldid = 2");
            assertEquals(new HashSet<>(Arrays.asList("oushortname")),
                    DemoApp.byKey(app.get("/checktablestruct/checkStruct").body, "fieldName").keySet());
        }
        finally {
            app.post("/checktablestruct/changeDefaultConditon", "defaultFieldCheck=0");
            DemoApp.sql("update table_struct set fieldlength = 100 where fieldid = 2");
        }
    }

    @Test
    public void moduleChecksReportMissingPagesAndChildGrantsWiderThanTheParents() throws Exception {
        JSONArray modules = JSON.parseArray(app.get("/modulecheck/listIllegalModule").body);
        assertEquals(2, modules.size());
        assertEquals("00010002", modules.getJSONObject(0).getString("moduleCode"));
        assertEquals("modify", modules.getJSONObject(0).getString("flag"));
        assertEquals("framemanager/orga/uiset/menu/module/sub/subsubscribemoduletree",
                modules.getJSONObject(1).getString("rightModuleUrl"));

        // 督办 is granted to a role 办公 does not grant; 公文's units (总部 itself, a unit below 办公室) are
        // covered, and the children of 系统管理 (open to all) are not compared
        try {
            // the module list page without the module page
            DemoApp.sql("update frame_module set moduleurl = 'framemanager/orga/uiset/menu/module/framemodulelist'"
                    + " where moduleguid = 'mod-0002'");
            assertTrue(app.get("/modulecheck/listIllegalModule").body.contains("\"moduleCode\":\"00010001\""));
        }
        finally {
            DemoApp.sql("update frame_module set moduleurl = 'framemanager/orga/uiset/menu/module/framemodulelist;"
                    + "framemanager/orga/uiset/menu/module/framemodule' where moduleguid = 'mod-0002'");
        }

        JSONArray relations = JSON.parseArray(app.get("/modulecheck/listIllegalModuleRelation").body);
        assertEquals(1, relations.size());
        assertEquals("0002", relations.getJSONObject(0).getString("parentModuleCode"));
        assertEquals("00020002", relations.getJSONObject(0).getString("childModuleCode"));
        assertFalse(DemoApp.byKey(app.get("/basicinfo/getBasicinfo").body, "checkName").get("模块权限检测").getBoolean("pass"));
        try {
            DemoApp.sql("insert into frame_moduleright values ('mr-test', 'mod-0005', 'role-leader', 'Role', 'public')");
            assertEquals("[]", app.get("/modulecheck/listIllegalModuleRelation").body);
        }
        finally {
            DemoApp.sql("delete from frame_moduleright where rowguid = 'mr-test'");
        }
    }

    @Test
    public void connectInfoReachesDatabaseRedisAndRabbitMq() throws Exception {
        JSONObject info = JSON.parseObject(app.get("/check/getConnectInfo").body);
        assertTrue(info.getJSONObject("db").getJSONArray("connectInfo").getJSONObject(0).getBoolean("connect"));
        JSONObject redis = info.getJSONObject("redis").getJSONArray("connectInfo").getJSONObject(0);
        assertEquals("6379", redis.getString("port"));
        assertTrue(redis.getBoolean("connect"));
        JSONObject rabbitMq = info.getJSONObject("rabbitMq").getJSONArray("connectInfo").getJSONObject(0);
        assertEquals("127.0.0.1", rabbitMq.getString("host"));
        assertTrue(rabbitMq.getBoolean("connect"));
    }

    @Test
    public void remoteCallsCarryATokenOfTheSsoServer() throws Exception {
        // the SSO server is this web app: point server_url at the port the test runs it on
        Path config = Paths.get("build/demo/WEB-INF/classes/EpointSSOClient.properties");
        byte[] original = Files.readAllBytes(config);
        try {
            Files.write(config, new String(original, StandardCharsets.UTF_8)
                    .replaceAll("127\\.0\\.0\\.1:\\d+/", "127.0.0.1:" + DemoApp.port() + "/").getBytes(StandardCharsets.UTF_8));
            DemoApp.restart();
            app = DemoApp.loggedIn();
            JSONArray token = JSON.parseArray(app.post("/remote/Gettoken", "").body);
            assertEquals("http://127.0.0.1:" + DemoApp.port() + "/demo/rest/oauth2/token", token.getString(0));
            assertTrue(token.getString(1).contains("client_id:checkapp"));
            String roles = JSON.parseArray(app.post("/remote/getAllRole", "").body).getString(1);
            assertTrue(roles, roles.matches("access_token=[0-9a-f]{32}"));
        }
        finally {
            Files.write(config, original);
            DemoApp.restart();
            app = DemoApp.loggedIn();
        }
    }

    @Test
    public void extensionScriptsAreCheckedAndRunFromTheirFolderOnly() throws Exception {
        Map<String, JSONObject> scripts = DemoApp.byKey(app.get("/eianalysesqllist/checkSql").body, "dateDir");
        assertEquals("已更新", scripts.get("1").getString("check"));
        assertTrue(scripts.get("2").getString("check").contains("未更新"));
        String outside = new File("build/demo/WEB-INF/classes/jdbc.properties").getAbsolutePath();
        assertEquals("非法地址", JSON.parseObject(app.get("/eianalysesqllist/updateSql?filepath="
                + URLEncoder.encode(outside, "UTF-8")).body).getString("result"));
        try {
            assertEquals("Ok", JSON.parseObject(app.get("/eianalysesqllist/updateSql?filepath="
                    + URLEncoder.encode(scripts.get("2").getString("path"), "UTF-8")).body).getString("result"));
            assertEquals("已更新", DemoApp.byKey(app.get("/eianalysesqllist/checkSql").body, "dateDir").get("2").getString("check"));
        }
        finally {
            DemoApp.sql("alter table frame_module drop column if exists isdisable");
        }
    }

    private static JSONObject indexCompare() throws Exception {
        return JSON.parseObject(app.get("/eianalysesqlindexlist/checkSqlindex").body).getJSONObject("indexcomparelist")
                .getJSONObject("mysql_index.txt");
    }

    @Test
    public void indexesAreMissingSyncedOrMismatchedAndMissingOnesAreCreated() throws Exception {
        JSONObject compare = indexCompare();
        assertEquals(1, compare.getJSONObject("frame_moduleright").getIntValue("syncStatus"));
        assertEquals("[\"create index idx_moduleright_moduleguid on frame_moduleright (moduleguid);\"]",
                compare.getJSONObject("frame_moduleright").getString("needExecuteList"));
        assertEquals(0, compare.getJSONObject("frame_ou").getIntValue("syncStatus"));
        try {
            assertEquals("OK", JSON.parseObject(app.get("/eianalysesqlindexlist/updateSqlindex?tablename=frame_moduleright")
                    .body).getString("result"));
            DemoApp.sql("create index idx_ou_name on frame_ou (ouname)");
            compare = indexCompare();
            assertEquals(0, compare.getJSONObject("frame_moduleright").getIntValue("syncStatus"));
            // an index the script does not hold
            assertEquals(2, compare.getJSONObject("frame_ou").getIntValue("syncStatus"));
            // the index created before is not created again
            assertFalse(JSON.parseObject(app.get("/eianalysesqlindexlist/updateSqlindex?tablename=frame_moduleright")
                    .body).getString("result").startsWith("执行索引语句出错"));
        }
        finally {
            DemoApp.sql("drop index if exists idx_moduleright_moduleguid on frame_moduleright",
                    "drop index if exists idx_ou_name on frame_ou");
        }
    }

    @Test
    public void frameDataCheckListsDirtyRowsAndRunsTheirFix() throws Exception {
        Map<String, JSONObject> problems = DemoApp.byKey(app.get("/sqlcheck/checkData").body, "type");
        assertEquals("[\"user-0002\"]", problems.get("Frame_User").getString("checkSql"));
        assertEquals("[3]", problems.get("Code_Items").getString("checkSql"));
        assertEquals("[\"ou-dept1-1\"]", problems.get("Frame_Ou").getString("checkSql"));
        try {
            assertEquals("Ok", JSON.parseObject(app.post("/sqlcheck/excuteSql", "sql="
                    + URLEncoder.encode(problems.get("Frame_Ou").getString("excutesql"), "UTF-8")).body).getString("result"));
            assertFalse(DemoApp.byKey(app.get("/sqlcheck/checkData").body, "type").containsKey("Frame_Ou"));
            // only statements the check offers now are run
            assertEquals("非法语句", JSON.parseObject(app.post("/sqlcheck/excuteSql", "sql="
                    + URLEncoder.encode(problems.get("Frame_Ou").getString("excutesql"), "UTF-8")).body).getString("result"));
        }
        finally {
            DemoApp.sql("delete from frame_ou_extendinfo where ouguid = 'ou-dept1-1'");
        }
    }

    @Test
    public void viewsWithLargeColumnsAndTheEncodingAreRead() throws Exception {
        JSONArray views = JSON.parseArray(app.get("/sqlcheck/checkViewClob").body);
        assertEquals(1, views.size());
        assertEquals("view_frame_service", views.getJSONObject(0).getString("viewName"));
        assertEquals("description", views.getJSONObject(0).getJSONObject("structs").getString("fieldname"));
        assertEquals("utf8mb4", JSON.parseObject(app.get("/sqlcheck/getEncode").body).getString("encode"));
    }

    @Test
    public void componentScriptsRunWhenTheirCheckFindsNothing() throws Exception {
        String column = "select count(1) from information_schema.columns where table_schema = database()"
                + " and table_name = 'frame_service' and column_name = 'serviceversion'";
        try {
            DemoApp.sql("alter table frame_service drop column if exists serviceversion");
            assertEquals("脚本检测更新成功", app.post("/sqlcheck/checkSqlExecute", "").body);
            assertEquals("1", DemoApp.sql(column));
            // the check now finds the column: the update is not run again
            assertEquals("脚本检测更新成功", app.post("/sqlcheck/checkSqlExecute", "").body);
        }
        finally {
            DemoApp.sql("alter table frame_service drop column if exists serviceversion");
        }
    }

    private static JSONObject upload(String xml, String dbtype) throws Exception {
        String boundary = "----diff" + System.nanoTime();
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"dbtype\"\r\n\r\n" + dbtype + "\r\n--"
                + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"diff.xml\"\r\n"
                + "Content-Type: text/xml\r\n\r\n" + xml + "\r\n--" + boundary + "--\r\n";
        return JSON.parseObject(app.post("/sqlcheck/getXml", "multipart/form-data; boundary=" + boundary, body).body);
    }

    /** The folders an export wrote: named by the time of the export. */
    private static List<String> written(File check, Set<String> before) {
        List<String> dirs = new ArrayList<>();
        for (String dir : check.list()) {
            if (!before.contains(dir) && dir.matches("\\d+")) {
                dirs.add(dir);
            }
        }
        return dirs;
    }

    @Test
    public void anUploadedDiffGivesExportAndCheckSql() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dbdiff>"
                + "<tables><createTable tableName=\"frame_notice\">"
                + "<column name=\"rowguid\" type=\"varchar\" size=\"50\" primarykey=\"PRI\" nullable=\"NO\"/>"
                + "</createTable></tables>"
                + "<indexs><dropIndex tableName=\"frame_ou\"><index indexName=\"idx_ou_name\"/></dropIndex></indexs>"
                + "<rows><addRow tableName=\"frame_config\"><column name=\"configvalue\" value=\"a&amp;b\"/></addRow></rows>"
                + "<views><createView viewName=\"view_frame_user\"/></views></dbdiff>";
        File check = new File("build/demo/check");
        Set<String> before = new HashSet<>(Arrays.asList(check.exists() ? check.list() : new String[0]));
        try {
            JSONObject mysql = upload(xml, "mysql");
            JSONArray changes = mysql.getJSONArray("dbchangelist");
            assertEquals(3, changes.size());
            assertTrue(changes.getJSONObject(0).getString("exportsql").startsWith("CREATE TABLE frame_notice ("));
            // an escaped character of the XML is read as that character
            assertEquals("select count(*) from frame_config where configvalue = 'a&b'",
                    changes.getJSONObject(1).getString("checksql"));
            assertEquals("DROP INDEX idx_ou_name ON frame_ou;\r\n", changes.getJSONObject(2).getString("exportsql"));
            assertEquals("SHOW INDEX FROM frame_ou WHERE Key_name='idx_ou_name'",
                    changes.getJSONObject(2).getString("checksql"));
            assertEquals("缺少视图:view_frame_user", mysql.getJSONArray("dbadditionallist").getJSONObject(0).getString("exportsql"));

            JSONObject sqlserver = upload(xml, "sqlserver");
            assertEquals("select count(*) from information_schema.TABLES where table_name = 'frame_notice'",
                    sqlserver.getJSONArray("dbchangelist").getJSONObject(0).getString("checksql"));
            assertEquals("select * from sys.indexes where object_id=object_id('frame_ou') and name='idx_ou_name'",
                    sqlserver.getJSONArray("dbchangelist").getJSONObject(2).getString("checksql"));
            // a diff of views alone changes nothing and still lists them
            assertEquals("缺少视图:view_frame_user", upload("<?xml version=\"1.0\" encoding=\"UTF-8\"?><dbdiff><views>"
                    + "<createView viewName=\"view_frame_user\"/></views></dbdiff>", "mysql").getJSONArray("dbadditionallist")
                    .getJSONObject(0).getString("exportsql"));

            StringBuilder files = new StringBuilder();
            for (String dir : written(check, before)) {
                for (File file : new File(check, dir).listFiles()) {
                    files.append(file.getName()).append(':').append(new String(Files.readAllBytes(file.toPath()),
                            StandardCharsets.UTF_8)).append('\n');
                }
            }
            assertTrue(files.toString(), files.indexOf("mysqlexport.sql:") >= 0 && files.indexOf("CALL epoint_proc_alter") > 0);
            assertTrue(files.toString(), files.indexOf("DROP INDEX idx_ou_name ON frame_ou;\r\nGO\r\n") > 0);
        }
        finally {
            for (String dir : written(check, before)) {
                for (File file : new File(check, dir).listFiles()) {
                    file.delete();
                }
                new File(check, dir).delete();
            }
        }
    }
}
