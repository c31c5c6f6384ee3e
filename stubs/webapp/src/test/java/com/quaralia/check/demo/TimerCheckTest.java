package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The timer started with the servlet writes the day's report of all basic-info checks.
 */
public class TimerCheckTest {

    @Test
    public void theTimerWritesTheDaysReportSoonAfterStart() throws Exception {
        DemoApp.start();
        Path report = Paths.get("build/demo/check/timercheck", new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".json");
        Files.deleteIfExists(report);
        DemoApp.restart();
        for (int i = 0; i < 120 && !Files.exists(report); i++) {
            Thread.sleep(500);
        }
        Thread.sleep(500);
        JSONObject groups = JSON.parseObject(new String(Files.readAllBytes(report), StandardCharsets.UTF_8));
        JSONArray basic = groups.getJSONArray("基本信息");
        assertEquals("框架版本", basic.getJSONObject(1).getString("checkName"));
        assertEquals("9.5.0", basic.getJSONObject(1).getString("checkResult"));
        assertTrue(groups.getJSONArray("数据库检测").toJSONString().contains("脚本更新检测"));
    }
}
