/*
 * Exposes the container-log keyword check under /log in two forms: a normal run that reuses
 * results cached per date, and a refresh that clears that cache first.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.LogCheckService;

import java.util.List;
import java.util.Map;

/**
 * 近7天容器日志的问题关键字检测
 */
@CheckController
@CheckRequestMapping("/log")
public class LogController {

    /**
     * 检测日志，已检测过的日期取缓存
     */
    @CheckRequestMapping("/checkLog")
    @CheckResponseBody
    public List<Map<String, Object>> checkLog() {
        // Each entry of the returned list is one result map as built by LogCheckService.
        return new LogCheckService().checkLog();
    }

    /**
     * 清除缓存后重新检测日志
     */
    @CheckRequestMapping("/refreshCheckLog")
    @CheckResponseBody
    public List<Map<String, Object>> refreshCheckLog() {
        // Each call builds a new LogCheckService, as checkLog does.
        return new LogCheckService().refreshCheckLog();
    }
}
