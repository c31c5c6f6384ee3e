package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rule scan and its menu through CheckServlet, on the stand-in web app's files.
 */
public class RuleScanTest {

    private static DemoApp app;

    @BeforeClass
    public static void start() throws Exception {
        DemoApp.start();
        app = DemoApp.loggedIn();
    }

    private static Map<String, JSONObject> scan(String query) throws Exception {
        return DemoApp.byKey(app.get("/check/scan" + query).body, "checkId");
    }

    @Test
    public void rulesComputeFromTheConfigFilesAndFollowASwitchedFlagAfterARestart() throws Exception {
        Map<String, JSONObject> rules = scan("?checkType=sec");
        assertEquals(34, rules.size());
        // EpointSecurityConfig.properties: isOpenJspPageDefense=0, isCheckHTML=1
        assertFalse(rules.get("EPCheck-SECURITY-CONF-007").getBoolean("pass"));
        assertTrue(rules.get("EPCheck-SECURITY-CONF-009").getBoolean("pass"));
        // frame_config: ui_errormsg_show=1
        assertFalse(rules.get("EPCheck-SECURITY-CONF-013").getBoolean("pass"));

        String config = "WEB-INF/classes/EpointSecurityConfig.properties";
        byte[] original = DemoApp.edit(config, "isCheckHTML=1", "isCheckHTML=0");
        try {
            DemoApp.restart();
            app = DemoApp.loggedIn();
            assertFalse(scan("?checkType=sec&checkId=EPCheck-SECURITY-CONF-009").get("EPCheck-SECURITY-CONF-009")
                    .getBoolean("pass"));
        }
        finally {
            DemoApp.restore(config, original);
            DemoApp.restart();
            app = DemoApp.loggedIn();
        }
    }

    @Test
    public void dataSourcePasswordsAreReadWholeAndARowWithoutAConnectionStringIsPassedOver() throws Exception {
        // a password encrypted with Druid's key, in base64 ending in padding
        String encrypted = com.alibaba.druid.filter.config.ConfigTools.encrypt("Secret@123");
        try {
            DemoApp.sql("insert into datasource values ('ds-0000', 'empty', 'mysql', null),"
                    + " ('ds-0003', 'archive', 'mysql', 'Server=127.0.0.1;Uid=archive;Pwd=" + encrypted + "')");
            JSONObject rule = scan("?checkType=sec&checkId=EPCheck-SECURITY-CONF-021").get("EPCheck-SECURITY-CONF-021");
            assertFalse(rule.getBoolean("pass"));
            assertTrue(rule.getString("checkError").contains("【report】"));
            assertFalse(rule.getString("checkError").contains("archive"));
        }
        finally {
            DemoApp.sql("delete from datasource where rowguid in ('ds-0000', 'ds-0003')");
        }
    }

    @Test
    public void drlRulesOfRulesXmlAreFiredAndReported() throws Exception {
        Map<String, JSONObject> rules = scan("?checkType=demo");
        assertEquals(2, rules.size());
        // web.xml configures a session timeout
        assertTrue(rules.get("DEMO-001").getBoolean("pass"));
        // jdbc.properties does not ask for SSL
        assertFalse(rules.get("DEMO-002").getBoolean("pass"));
        assertTrue(rules.get("DEMO-002").getString("checkError").contains("useSSL=true"));
    }

    @Test
    public void menuListsEachTypeOnceAndTheScanEachRuleOnce() throws Exception {
        List<String> urls = app.menuItems("整改检测").stream().map(item -> ((JSONObject) item).getString("url"))
                .collect(java.util.stream.Collectors.toList());
        assertEquals(new HashSet<>(urls).size(), urls.size());
        assertTrue(urls.contains("rectification/checkpage/rulescanning.html?type=sec"));
        assertTrue(urls.contains("rectification/checkpage/rulescanning.html?type=framerectify"));
        assertTrue(urls.contains("rectification/checkpage/rulescanning.html?type=demo"));

        JSONArray all = JSON.parseArray(app.get("/check/scan").body);
        Set<String> ids = new HashSet<>();
        for (Object rule : all) {
            assertTrue(ids.add(((JSONObject) rule).getString("checkId")));
        }
        assertEquals(50, ids.size());
    }
}
