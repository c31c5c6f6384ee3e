package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The basic-info checks and their detail endpoints on the stand-in web app's files and database.
 */
public class BasicInfoTest {

    private static DemoApp app;

    @BeforeClass
    public static void start() throws Exception {
        DemoApp.start();
        app = DemoApp.loggedIn();
    }

    private static Map<String, JSONObject> basicInfo() throws Exception {
        return DemoApp.byKey(app.get("/basicinfo/getBasicinfo").body, "checkName");
    }

    @Test
    public void everyCheckIsListedIncludingTheExtensionsProductVersion() throws Exception {
        Map<String, JSONObject> checks = basicInfo();
        for (String name : new String[] {"过滤器检测", "jar包冲突检测", "匿名配置检测", "脚本更新检测", "索引更新检测", "国产库限制字段类型检测",
                "模块权限检测", "安全检测整改", "产品版本"}) {
            assertTrue(name, checks.containsKey(name));
        }
        assertEquals("2.3.1", checks.get("产品版本").getString("checkResult"));
        assertEquals("../pages/filterlist.html", checks.get("过滤器检测").getString("detail").split("'")[1]);
        // MariaDB has none of the column types the domestic databases forbid
        assertTrue(checks.get("国产库限制字段类型检测").getBoolean("pass"));
        assertEquals("{}", app.get("/basicinfo/checkLimitType").body);
    }

    @Test
    public void filterOrderAndAnonymousAccessFollowTheConfigFiles() throws Exception {
        Map<String, JSONObject> checks = basicInfo();
        assertTrue(checks.get("过滤器检测").getBoolean("pass"));
        assertTrue(checks.get("匿名配置检测").getBoolean("pass"));
        assertEquals(3, app.json("/basicinfo/checkFilter").getJSONArray("baseFilterClasses").size());

        String webXml = "WEB-INF/web.xml";
        String sso = "WEB-INF/classes/EpointSSOClient.properties";
        // swap the two filter classes
        String security = "com.quaralia.frame.security.filter.EpointFilterManager</filter-class>";
        String signIn = "com.quaralia.authenticator.filter.AuthenticatingFilter</filter-class>";
        byte[] webXmlOriginal = DemoApp.edit(webXml, security, "swapped</filter-class>");
        DemoApp.edit(webXml, signIn, security);
        DemoApp.edit(webXml, "swapped</filter-class>", signIn);
        byte[] ssoOriginal = DemoApp.edit(sso, "NoNeedAuthRests=", "NoNeedAuthRests=rest/;");
        try {
            DemoApp.restart();
            app = DemoApp.loggedIn();
            checks = basicInfo();
            // an order error, not a missing filter
            assertFalse(checks.get("过滤器检测").getBoolean("pass"));
            assertEquals("过滤器顺序有误，请在web.xml按照标准过滤器顺序修改", checks.get("过滤器检测").getString("checkResult"));
            assertEquals("[\"com.quaralia.authenticator.filter.AuthenticatingFilter顺序错误\"]",
                    app.json("/basicinfo/checkFilter").getJSONArray("sequenceinfos").toJSONString());
            assertFalse(checks.get("匿名配置检测").getBoolean("pass"));
            assertEquals("[\"rest/\"]", app.json("/basicinfo/getIllegalNoNeedAuth").getJSONArray("noNeedAuthRests").toJSONString());
        }
        finally {
            DemoApp.restore(webXml, webXmlOriginal);
            DemoApp.restore(sso, ssoOriginal);
            DemoApp.restart();
            app = DemoApp.loggedIn();
        }
    }

    @Test
    public void withoutAFilterFileOfItsOwnTheFrameVersionTakesTheClosestLowerOne() throws Exception {
        Path xml = Paths.get("build/demo/check/xml");
        Path own = xml.resolve("F9.5.0.xml");
        byte[] standard = Files.readAllBytes(own);
        Files.delete(own);
        // for the frame's 9.5.0, the tenth patch of 9.4 is closer than the ninth, which lists no filter
        Files.write(xml.resolve("F9.4.10.xml"), standard);
        Files.write(xml.resolve("F9.4.9.xml"), "<filters version=\"9.4.9\"></filters>".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals(3, app.json("/basicinfo/checkFilter").getJSONArray("baseFilterClasses").size());
        }
        finally {
            Files.delete(xml.resolve("F9.4.10.xml"));
            Files.delete(xml.resolve("F9.4.9.xml"));
            Files.write(own, standard);
        }
    }

    @Test
    public void aSecondVersionOfAJarIsAConflict() throws Exception {
        JSONObject result = app.json("/basicinfo/checkJarDuplicate");
        assertFalse(result.getBoolean("isduplicate"));
        Path lib = Paths.get("build/demo/WEB-INF/lib");
        Path copy = lib.resolve("fastjson-1.2.80.jar");
        Files.copy(lib.resolve("fastjson-1.2.83.jar"), copy);
        try {
            result = app.json("/basicinfo/checkJarDuplicate");
            assertTrue(result.getBoolean("isduplicate"));
            assertEquals("[\"fastjson\"]", result.getJSONArray("duplicateClass").toJSONString());
            assertFalse(basicInfo().get("jar包冲突检测").getBoolean("pass"));
        }
        finally {
            Files.delete(copy);
        }
    }

    @Test
    public void aScriptNotYetRunIsReportedAndRunOnRequest() throws Exception {
        try {
            Map<String, String> states = new HashMap<>();
            for (Object row : JSON.parseArray(app.get("/sqlcheck/checkSql").body)) {
                states.put(((JSONObject) row).getString("dateDir"), ((JSONObject) row).getString("check"));
            }
            assertEquals("已更新", states.get("20240301"));
            assertTrue(states.get("20240615").contains("未更新"));
            assertEquals("这些框架脚本版本需要更新 ：20240615", basicInfo().get("脚本更新检测").getString("checkResult"));

            assertEquals("Ok", JSON.parseObject(app.post("/sqlcheck/updateSql", "filepath=脚本更新/20240615/mysql.sql").body)
                    .getString("result"));
            assertTrue(basicInfo().get("脚本更新检测").getBoolean("pass"));
        }
        finally {
            DemoApp.sql("drop table if exists frame_loginlog");
        }
    }

    @Test
    public void scriptsOfTheDocsFolderAreRunFromThePathTheCheckGives() throws Exception {
        Path scripts = Paths.get("build/demo/check/脚本更新");
        Path docs = Paths.get("build/demo/docs/脚本更新");
        Files.createDirectories(docs.getParent());
        Files.move(scripts, docs);
        try {
            String path = DemoApp.byKey(app.get("/sqlcheck/checkSql").body, "dateDir").get("20240615").getString("path");
            assertEquals("Ok", JSON.parseObject(app.post("/sqlcheck/updateSql", "filepath=" + URLEncoder.encode(path, "UTF-8"))
                    .body).getString("result"));
            assertEquals("1", DemoApp.sql("select count(*) from information_schema.tables where table_schema = database()"
                    + " and table_name = 'frame_loginlog'"));
        }
        finally {
            Files.move(docs, scripts);
            Files.delete(docs.getParent());
            DemoApp.sql("drop table if exists frame_loginlog");
        }
    }

    @Test
    public void aMissingIndexIsReportedAndCreatedOnRequest() throws Exception {
        try {
            JSONObject compare = app.json("/sqlcheck/checkSqlindex").getJSONObject("indexcomparelist").getJSONObject("frame");
            assertEquals(1, compare.getJSONObject("frame_config").getIntValue("syncStatus"));
            assertEquals(0, compare.getJSONObject("messages_user").getIntValue("syncStatus"));
            assertEquals("这些框架表索引存在缺失：frame_config", basicInfo().get("索引更新检测").getString("checkResult"));

            assertEquals("OK", JSON.parseObject(app.post("/sqlcheck/updateSqlindex", "tablename=frame_config").body)
                    .getString("result"));
            assertTrue(basicInfo().get("索引更新检测").getBoolean("pass"));
        }
        finally {
            DemoApp.sql("drop index if exists idx_frame_config_name on frame_config");
        }
    }

    @Test
    public void aSnapshotPostedWithItsGuidIsShownByItsPage() throws Exception {
        String snapshot = "{\"guid\":\"t-1\",\"配置检测\":[{\"checkName\":\"过滤器检测\",\"isPass\":\"通过\"}]}";
        // posting needs no login: the stand-in lists /timercheck/show in noNeedAuth
        DemoApp.Response shown = new DemoApp().post("/timercheck/show", snapshot);
        assertEquals("/demo/check/pages/timerchecklist.html?guid=t-1", shown.body);
        JSONArray rows = app.json("/timercheck/get?guid=t-1").getJSONArray("配置检测");
        assertEquals("过滤器检测", rows.getJSONObject(0).getString("checkName"));
        assertTrue(app.get("/pages/timerchecklist.html").body.contains("timercheck/get"));
    }
}
