/*
 * Serves one endpoint under /sysinfo. It passes the request to a new SysinfoService and returns
 * its map of server, JVM, framework and product version details, letting checked exceptions from
 * the service propagate.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.SysinfoService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 应用系统信息
 */
@CheckController
@CheckRequestMapping("/sysinfo")
public class SysinfoController {

    /**
     * 服务器、JVM、框架及产品版本信息
     */
    @CheckRequestMapping("/sysNormalInfo")
    @CheckResponseBody
    public Map<String, Object> sysNormalInfo(HttpServletRequest request) throws Exception {
        return new SysinfoService().sysNormalInfo(request);
    }
}
