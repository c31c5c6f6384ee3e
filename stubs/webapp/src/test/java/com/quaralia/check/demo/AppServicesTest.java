package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * System info, the security interface and rectification template checks, the config checks, the
 * log check and the class checks through CheckServlet, on the stand-in's files, jars and tables.
 */
public class AppServicesTest {

    private static DemoApp app;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        DemoApp.start();
        app = DemoApp.loggedIn();
    }

    /** Rows of a list of BasicInfoModel by check name. */
    private static Map<String, JSONObject> rows(String path) throws Exception {
        return DemoApp.byKey(app.get(path).body, "checkName");
    }

    @Test
    public void systemInfoNamesTheFrameJarsVersionsAndTheProductOfThePlugIn() throws Exception {
        JSONObject info = app.json("/sysinfo/sysNormalInfo");
        assertEquals("9.5.0", info.getString("FrameVersion"));
        assertEquals("9.5.0", info.getString("SecurityVersion"));
        assertEquals("9.5.0", info.getString("SSOVersion"));
        assertEquals("演示应用", info.getJSONArray("ProductInfo").getJSONObject(0).getString("value"));
        assertEquals("1.0.0", info.getJSONArray("ProductInfo").getJSONObject(1).getString("value"));
    }

    @Test
    public void securityInterfacesComputeFromConfigJarsPagesAndModules() throws Exception {
        Map<String, JSONObject> rows = rows("/securityapis/checkSecurityInfo");
        // EpointSecurityConfig allows html uploads, the frame's template does not; both skip the same URLs
        assertFalse(rows.get("允许上传文件的扩展名").getBoolean("pass"));
        assertTrue(rows.get("全局忽略检测的URL").getBoolean("pass"));
        // shiro-core 1.13.0 and fastjson 1.2.83 in WEB-INF/lib
        assertTrue(rows.get("jar包版本检测").getBoolean("pass"));
        // the password change page leaves autocomplete on
        assertFalse(rows.get("禁用密码控件自动完成功能").getBoolean("pass"));
        // frame_config still holds a super password
        assertFalse(rows.get("删除超级密码功能").getBoolean("pass"));
        // frame_module / frame_moduleright: two lowest-level modules nobody is granted, one open to all
        assertEquals("未授权的末级模块：模块管理(00010001)、模块订阅(00010003)</br>授权给所有人的模块：系统管理(0001)",
                rows.get("模块权限配置检测").getString("checkResult"));
        assertTrue(rows.get("模块url重复检测").getBoolean("pass"));
        DemoApp.sql("INSERT INTO frame_module VALUES ('mod-0099', '00020003', '公文副本', 'oa/doc/doclist')");
        try {
            JSONObject repeat = rows("/securityapis/checkSecurityInfo").get("模块url重复检测");
            assertFalse(repeat.getBoolean("pass"));
            assertEquals("oa/doc/doclist：公文(00020001)、公文副本(00020003)", repeat.getString("checkResult"));
        }
        finally {
            DemoApp.sql("DELETE FROM frame_module WHERE moduleguid = 'mod-0099'");
        }
    }

    @Test
    public void theTemplateRowOfTheFrameVersionIsCheckedAgainstTheJarsDigests() throws Exception {
        Map<String, JSONObject> rows = rows("/standard/checkZgInfo");
        // the 9.5.0 row names six jars (the 9.4.0 row only two)
        assertEquals(6, rows.size());
        assertTrue(rows.get("shiro-core-1.13.0").getBoolean("pass"));
        assertEquals("jar缺失", rows.get("commons-lang3-3.12.0").getString("checkResult"));
        Path lib = Paths.get("build/demo/WEB-INF/lib");
        Path other = lib.resolve("commons-lang3-3.12.0.jar");
        Files.copy(lib.resolve("druid-1.2.23.jar"), other);
        try {
            assertEquals("当前版本和标准版本不同", rows("/standard/checkZgInfo").get("commons-lang3-3.12.0").getString("checkResult"));
        }
        finally {
            Files.delete(other);
        }
    }

    @Test
    public void configChecksListTheSettingsAndTheKeysSetTwice() throws Exception {
        assertEquals("frame_ou", app.json("/configcheck/checksoaCfg").getString("FrameOU"));
        assertEquals("未配置", app.json("/configcheck/checksoaCfg").getString("FrameRoleType"));
        // from epointframe.properties, else from EpointSSOClient.properties
        assertEquals("1", app.get("/configcheck/getConfigValue?configname=IsOAuthEnabled").body);
        assertEquals("oauth2", app.get("/configcheck/getConfigValue?configname=verification_type").body);
        assertEquals("{\"epointframe.properties中IsOAuthEnabled\":\"参数重复\"}", app.get("/configcheck/repValueCheck").body);
        assertEquals("参数重复", app.json("/configcheck/checkframeCfg").getJSONArray("rep").getJSONObject(0).getString("configvalue"));
    }

    @Test
    public void secretsAndTheRedisPasswordAreShownMaskedByEveryCheck() throws Exception {
        // SOA_Appkey_secret=checkapp;checkapp-secret, masked as checksoaCfg masks it
        String masked = app.json("/configcheck/checksoaCfg").getString("SOA_Appkey_secret");
        assertFalse(masked.contains("checkapp"));
        assertEquals(masked, DemoApp.byKey(app.json("/configcheck/checkframeCfg").getString("soa"), "configname")
                .get("SOA_Appkey_secret").getString("configvalue"));
        assertEquals(masked, app.get("/configcheck/getConfigValue?configname=SOA_Appkey_secret").body);

        String config = "WEB-INF/classes/epointframe.properties";
        byte[] original = DemoApp.edit(config, "redis://127.0.0.1:6379/0", "redis://:redispass@127.0.0.1:6379/0");
        try {
            DemoApp.restart();
            app = DemoApp.loggedIn();
            assertEquals("redis://*****@127.0.0.1:6379/0",
                    JSON.parseObject(app.get("/check/getConnectInfo").body).getJSONObject("redis").getString("url"));
            assertFalse(app.get("/configcheck/checkframeCfg").body.contains("redispass"));
            assertFalse(app.get("/configcheck/getConfigValue?configname=redisSetting").body.contains("redispass"));
        }
        finally {
            DemoApp.restore(config, original);
            DemoApp.restart();
            app = DemoApp.loggedIn();
        }
    }

    @Test
    public void onlyTheAppsOwnConfigFilesAreShown() throws Exception {
        String path = null;
        for (Object file : JSON.parseArray(app.get("/configcheck/getProFile").body)) {
            if ("repcheck.properties".equals(((JSONObject) file).getString("fileName"))) {
                path = ((JSONObject) file).getString("filePath");
            }
        }
        assertTrue(app.json("/configcheck/getProFileContent?filePath=" + path).getString("content")
                .endsWith("RepCheck=jdbc.properties;log4j.properties<br/>"));
        assertFalse(app.json("/configcheck/getProFileContent?filePath=/etc/hostname").containsKey("content"));
    }

    @Test
    public void corsOriginsAreThoseTheFilterAndTheSecurityConfigBothAllow() throws Exception {
        JSONObject cors = app.json("/configcheck/corsCheck");
        assertTrue(cors.getBoolean("isOpenCors"));
        assertEquals("[\"http://portal.demo.test\"]", cors.getJSONArray("allowOrigin").toJSONString());
        assertEquals("[\"127.0.0.1\"]", cors.getJSONArray("allowReferer").toJSONString());
    }

    @Test
    public void logsOfTheLastSevenDaysAreCountedAndCountedAgainOnRefresh() throws Exception {
        Path logs = folder.newFolder("logs").toPath();
        Calendar day = Calendar.getInstance();
        Path today = logs.resolve("wrapper." + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + ".log");
        Files.write(today, Arrays.asList("Lock wait timeout exceeded", "lock wait timeout exceeded", "all well"),
                StandardCharsets.UTF_8);
        // a name with dashes is found by listing the folder; a log of ten days ago is left out
        day.add(Calendar.DATE, -2);
        Files.write(logs.resolve("wrapper." + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + ".log"),
                Arrays.asList("JVM appears hung", "JVM exited unexpectedly"), StandardCharsets.UTF_8);
        day.add(Calendar.DATE, -8);
        Files.write(logs.resolve("wrapper." + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + ".log"),
                Arrays.asList("Lock wait timeout exceeded"), StandardCharsets.UTF_8);
        System.setProperty("catalina.base", folder.getRoot().getPath());
        try {
            JSONArray days = JSON.parseArray(app.get("/log/refreshCheckLog").body);
            assertEquals(2, days.size());
            assertEquals(2, days.getJSONObject(0).getIntValue("lockwait"));
            assertEquals(2, days.getJSONObject(1).getIntValue("jvmexit"));

            Files.write(today, Arrays.asList("Could not get a resource from the pool"), StandardOpenOption.APPEND);
            assertEquals(0, JSON.parseArray(app.get("/log/checkLog").body).getJSONObject(0).getIntValue("redisconnect"));
            assertEquals(1, JSON.parseArray(app.get("/log/refreshCheckLog").body).getJSONObject(0).getIntValue("redisconnect"));
        }
        finally {
            System.clearProperty("catalina.base");
        }
    }

    @Test
    public void daysWithoutALogAreLeftOutAndSizesAreReadInAnyLocale() throws Exception {
        Path logs = folder.newFolder("logs").toPath();
        Locale locale = Locale.getDefault();
        System.setProperty("catalina.base", folder.getRoot().getPath());
        try {
            assertEquals("[]", app.get("/log/refreshCheckLog").body);
            Files.write(logs.resolve("wrapper." + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log"),
                    Arrays.asList("all well"), StandardCharsets.UTF_8);
            // a server locale whose decimal separator is a comma
            Locale.setDefault(Locale.GERMANY);
            JSONArray days = JSON.parseArray(app.get("/log/refreshCheckLog").body);
            assertEquals(1, days.size());
            assertEquals("0.00M", days.getJSONObject(0).getString("logsize"));
        }
        finally {
            Locale.setDefault(locale);
            System.clearProperty("catalina.base");
        }
    }

    @Test
    public void classesAreDecompiledAsLoadedAndAClassOnTheClassPathTwiceIsFound() throws Exception {
        List<Object> source = JSON.parseArray(app.get("/class/decompile?classname=com.quaralia.check.info.DemoProductInfo").body);
        assertTrue(source.contains("public class DemoProductInfo"));
        assertTrue(app.get("/class/getPersonalizeState").body.contains("com.quaralia.core.utils.string.StringUtil"));
        // only the web app's copy of StringUtil, which the frame jar holds as well
        JSONArray duplicates = JSON.parseArray(app.get("/class/getDuplicateClassPath").body);
        assertEquals(1, duplicates.size());
        assertTrue(duplicates.getJSONObject(0).getString("classPath").endsWith("/WEB-INF/classes/com/quaralia/core/utils/string/StringUtil.class"));
        assertTrue(duplicates.getJSONObject(0).getJSONArray("duplicateClassPath").getString(0)
                .endsWith("/WEB-INF/lib/quaralia-frame-9.5.0.jar!/com/quaralia/core/utils/string/StringUtil.class"));
    }
}
