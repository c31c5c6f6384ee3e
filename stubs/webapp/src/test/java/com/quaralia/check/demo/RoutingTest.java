package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.check.demo.DemoApp.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests routed by CheckServlet's handler chain to the controllers and static resources.
 */
public class RoutingTest {

    private static DemoApp app;

    @BeforeClass
    public static void start() throws Exception {
        DemoApp.start();
        app = DemoApp.loggedIn();
    }

    @Test
    public void mappedGetAnswersTheDatabaseConnectStateFromJdbcProperties() throws Exception {
        Response response = app.get("/check/getConnectInfo");
        assertEquals(200, response.status);
        assertTrue(response.contentType.startsWith("application/json"));
        JSONObject db = JSON.parseObject(response.body).getJSONObject("db");
        assertEquals("mysql", db.getString("dbname"));
        JSONObject connect = db.getJSONArray("connectInfo").getJSONObject(0);
        assertEquals("127.0.0.1", connect.getString("host"));
        assertEquals("3307", connect.getString("port"));
        assertEquals(true, connect.getBoolean("connect"));
    }

    @Test
    public void wrongMethodOrUnknownPathIsNotFound() throws Exception {
        assertEquals(404, app.post("/check/getConnectInfo", "").status);
        assertEquals(404, app.get("/check/noSuchEndpoint").status);
    }

    @Test
    public void controllerExceptionIsAnInternalError() throws Exception {
        // no JSON body: the snapshot controller cannot read the guid
        assertEquals(500, app.post("/timercheck/show", "").status);
    }

    @Test
    public void responseBodyWritesStringsAsTheyAreAndOtherObjectsAsJson() throws Exception {
        Response string = app.get("/timercheck/get?guid=none");
        assertEquals(200, string.status);
        assertTrue(string.contentType.startsWith("application/json"));
        assertEquals("", string.body);

        Response map = app.post("/submitLogin", "loginUsername=admin&loginPassword=check123");
        assertEquals("success", JSON.parseObject(map.body).getString("state"));
    }

    @Test
    public void menuJsonIsServedWithItsGroups() throws Exception {
        JSONArray menu = JSON.parseArray(app.get("/json/module.json").body);
        JSONObject rules = (JSONObject) menu.stream().filter(g -> "整改检测".equals(((JSONObject) g).getString("name")))
                .findFirst().get();
        assertTrue(rules.getJSONArray("children").toJSONString().contains("rulescanning.html?type=sec"));
    }
}
