package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that write: standards exported and compared, component scripts, data and indexes run,
 * a test attachment uploaded, the secret repair. Files, rows, columns and indexes a test adds are
 * removed again, as others use the same database.
 */
public class StandardAndDataTest {

    private static DemoApp app;

    private String standard = "junit-" + System.nanoTime();

    @BeforeClass
    public static void start() throws Exception {
        DemoApp.start();
        app = DemoApp.loggedIn();
    }

    @After
    public void removeStandard() throws Exception {
        Path dir = Paths.get("build/demo/check/standardinfo", standard);
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Test
    public void aChangedPropertiesFileAndPageShowAgainstTheExportedStandard() throws Exception {
        assertTrue(JSON.parseArray(app.post("/standard/export", "exportName=" + standard).body).contains(standard));
        assertEquals("{\"epointframe.properties\":true}",
                app.post("/standard/profileExport", "exportName=" + standard + "&profiles=epointframe.properties").body);
        assertEquals("[]", JSON.parseObject(app.get("/standard/compare?standardName=" + standard).body)
                .getJSONArray("profileDiff").toJSONString());

        String file = "WEB-INF/classes/epointframe.properties";
        byte[] original = DemoApp.edit(file, "Workflow_OverTimeLimit=72", "Workflow_OverTimeLimit=48");
        DemoApp.edit(file, "FrameRole=frame_role\n", "");
        DemoApp.edit(file, "IsOAuthEnabled=1\n", "IsOAuthEnabled=1\nNewKey=1\n");
        String page = "frame/pages/login/login.html";
        byte[] originalPage = DemoApp.edit(page, "<title>登录</title>", "<title>登录页</title>");
        try {
            JSONObject diff = JSON.parseObject(app.get("/standard/fileContentCompare?standardName=" + standard
                    + "&fileName=epointframe.properties").body);
            assertEquals("NewKey=1<br/>", diff.getString("insert"));
            assertEquals("FrameRole=frame_role<br/>", diff.getString("del"));
            assertEquals("[{\"changeAfter\":\"Workflow_OverTimeLimit=48\",\"changeBefore\":\"Workflow_OverTimeLimit=72\"}]",
                    diff.getJSONArray("change").toJSONString());
            JSONObject compare = JSON.parseObject(app.get("/standard/compare?standardName=" + standard).body);
            assertEquals("[{\"filename\":\"epointframe.properties\"}]", compare.getJSONArray("profileDiff").toJSONString());
            assertEquals("[{\"filepath\":\"" + page + "\"}]", compare.getJSONArray("fileDiff").toJSONString());
        }
        finally {
            DemoApp.restore(file, original);
            DemoApp.restore(page, originalPage);
        }
    }

    @Test
    public void theMenusStandardItemsExportAndCompareWithTheirParameters() throws Exception {
        // the standard the items name, removed after the test
        standard = "standard";
        Map<String, String> answers = new HashMap<>();
        // in menu order, each by its method, as index.html opens them
        for (Object each : app.menuItems("标准比对")) {
            JSONObject item = (JSONObject) each;
            String url = "/" + item.getString("url");
            answers.put(url.split("\\?")[0], "POST".equals(item.getString("method")) ? app.post(url, "").body : app.get(url).body);
        }
        assertEquals("[\"quaralia-frame-9.5.0.jar\"]", answers.get("/standard/jarClassExport"));
        assertEquals("{\"EpointSecurityConfig.properties\":true,\"epointframe.properties\":true}",
                answers.get("/standard/profileExport"));
        assertEquals("[]", answers.get("/standard/compareJar"));
        assertEquals("", JSON.parseObject(answers.get("/standard/fileContentCompare")).getString("insert"));
    }

    @Test
    public void aChangedJarShowsAgainstTheExportedStandard() throws Exception {
        String jar = "quaralia-frame-9.5.0.jar";
        app.post("/standard/export", "exportName=" + standard);
        assertEquals("[\"" + jar + "\"]", app.post("/standard/jarClassExport", "exportName=" + standard + "&jars=" + jar).body);
        String compare = "/standard/compareJar?standardName=" + standard + "&standardJar=" + jar + "&projectJar=" + jar;
        assertEquals("[]", app.get(compare).body);

        // the standard saw another build of the jar: one class differs, one it did not hold
        Path classes = Paths.get("build/demo/check/standardinfo", standard, "jarClassInfo", "quaralia-frame-9.5.0.json");
        JSONObject hashes = JSON.parseObject(new String(Files.readAllBytes(classes), StandardCharsets.UTF_8));
        hashes.put("com.quaralia.database.jdbc.impl.DBImpl", "0");
        hashes.remove("com.quaralia.core.utils.string.StringUtil");
        Files.write(classes, hashes.toJSONString().getBytes(StandardCharsets.UTF_8));
        Path info = Paths.get("build/demo/check/standardinfo", standard, standard + ".json");
        JSONObject standardInfo = JSON.parseObject(new String(Files.readAllBytes(info), StandardCharsets.UTF_8));
        for (Object each : standardInfo.getJSONArray("jar")) {
            if ("quaralia-frame".equals(((JSONObject) each).getString("jarname"))) {
                ((JSONObject) each).put("md5", "0");
            }
        }
        Files.write(info, standardInfo.toJSONString().getBytes(StandardCharsets.UTF_8));

        JSONArray changed = JSON.parseArray(app.get(compare).body);
        assertEquals(2, changed.size());
        for (Object each : changed) {
            JSONObject row = (JSONObject) each;
            if (row.getString("className").endsWith("DBImpl")) {
                assertEquals("0", row.getString("standardJarClassSha256"));
            }
            else {
                assertEquals("com.quaralia.core.utils.string.StringUtil", row.getString("className"));
                assertNull(row.getString("standardJarClassSha256"));
            }
        }
        JSONArray jarDiff = JSON.parseObject(app.get("/standard/compare?standardName=" + standard).body).getJSONArray("jarDiff");
        assertEquals(1, jarDiff.size());
        assertEquals("9.5.0 (与标准版对比内容存在改动)", jarDiff.getJSONObject(0).getString("curVersion"));
    }

    @Test
    public void componentScriptsDataAndMissingIndexesRunOnRequest() throws Exception {
        assertEquals("[[\"表单\",\"form\"],[\"门户\",\"portal\"]]", app.get("/component/listComponentName").body);
        assertTrue(app.get("/check/getMenuJson").body
                .contains("pages/componentlist.html?componentName=form&componentCName=表单"));
        try {
            assertEquals("[[\"1.0.0\",\"创建表单主表form_info\",\"已执行\"],[\"1.1.0\",\"form_info增加排序号ordernum\",\"未执行\"]]",
                    app.get("/component/listComponentScriptDetail?componentName=form").body);
            assertEquals("执行成功", app.post("/component/doUpdate", "componentName=form&version=1.1.0").body);
            assertEquals("已执行", JSON.parseArray(app.get("/component/listComponentScriptDetail?componentName=form").body)
                    .getJSONArray(1).getString(2));
            assertEquals("1", DemoApp.sql("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = DATABASE()"
                    + " AND table_name = 'form_info' AND column_name = 'ordernum'"));

            assertEquals("执行成功", app.post("/component/doUpdateData", "componentName=form&version=1.0.0").body);
            assertEquals("请假单", DemoApp.sql("SELECT formname FROM form_info WHERE formcode = 'leave'"));
            assertTrue(app.post("/component/doUpdate", "componentName=form&version=9.9.9").body.startsWith("执行失败"));

            String index = "/component/checkComponentIndex?componentName=form";
            JSONObject table = JSON.parseObject(app.get(index).body).getJSONObject("indexcomparelist")
                    .getJSONObject("form").getJSONObject("form_info");
            assertEquals(1, table.getIntValue("syncStatus"));
            assertEquals("[\"CREATE INDEX idx_form_info_formcode ON form_info (formcode);\"]",
                    table.getJSONArray("needExecuteList").toJSONString());
            app.post("/component/doUpdateIndex", "tableName=form_info");
            assertEquals(0, JSON.parseObject(app.get(index).body).getJSONObject("indexcomparelist").getJSONObject("form")
                    .getJSONObject("form_info").getIntValue("syncStatus"));
        }
        finally {
            DemoApp.sql("ALTER TABLE form_info DROP COLUMN IF EXISTS ordernum", "DELETE FROM form_info WHERE rowguid = 'form-leave'",
                    "DROP INDEX IF EXISTS idx_form_info_formcode ON form_info",
                    "DELETE FROM frame_componentversion WHERE componentname = 'form' AND NOT (scripttype = 'script'"
                            + " AND version = '1.0.0')");
        }
    }

    @Test
    public void theUploadCheckStoresATestAttachmentInTheFrameDatabase() throws Exception {
        String before = DemoApp.sql("SELECT COUNT(*) FROM frame_attachinfo");
        try {
            JSONObject result = JSON.parseObject(app.get("/attach/checkUploadConnection").body);
            assertEquals("ok", result.getString("status"));
            // the attachment data source configured in frame_attachconfig
            assertEquals("附件数据源类型为mysql", result.getString("message"));
            assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(DemoApp.sql("SELECT COUNT(*) FROM frame_attachinfo")));
            assertEquals("testUpload.txt", DemoApp.sql("SELECT i.attachfilename FROM frame_attachinfo i JOIN frame_attachstorage s"
                    + " ON s.attachguid = i.attachguid ORDER BY i.uploaddatetime DESC LIMIT 1"));
        }
        finally {
            DemoApp.sql("DELETE FROM frame_attachstorage WHERE attachguid IN (SELECT attachguid FROM frame_attachinfo"
                    + " WHERE cliengtag = '自检检测')", "DELETE FROM frame_attachinfo WHERE cliengtag = '自检检测'");
        }
    }

    @Test
    public void secretModeRegistersTheTablesOnceAndMasksNamesTheRepairUndoesIt() throws Exception {
        try {
            assertEquals("OK", app.post("/shemi/updateSm", "").body);
            assertEquals("OK", app.post("/shemi/updateSm", "").body);
            assertEquals("FRAME_ATTACHINFO,FRAME_USER",
                    DemoApp.sql("SELECT GROUP_CONCAT(tablename ORDER BY tablename) FROM frame_antitamper WHERE ismj = 1"));
            assertEquals("张**", DemoApp.sql("SELECT displayname FROM view_frame_user WHERE userguid = 'user-0002'"));

            assertEquals("OK", app.post("/shemi/updateFsm", "").body);
            assertEquals("0", DemoApp.sql("SELECT COUNT(*) FROM frame_antitamper"));
            assertEquals("张三", DemoApp.sql("SELECT displayname FROM view_frame_user WHERE userguid = 'user-0002'"));
        }
        finally {
            DemoApp.sql("DELETE FROM frame_antitamper", "CREATE OR REPLACE VIEW view_frame_user AS"
                    + " SELECT userguid, loginid, displayname, ouguid FROM frame_user");
        }
    }
}
