/*
 * Routes the security configuration check under /securityapis to a new SecurityApisService. It
 * passes the request through and returns a list of BasicInfoModel results, the same model the
 * basic-info check returns.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.SecurityApisService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 安全接口配置检测
 */
@CheckController
@CheckRequestMapping("/securityapis")
public class SecurityApisController {

    /**
     * 安全配置检测结果（pages/zz.html）
     */
    @CheckRequestMapping("/checkSecurityInfo")
    @CheckResponseBody
    public List<BasicInfoModel> checkSecurityInfo(HttpServletRequest request) {
        return new SecurityApisService().checkSecurityInfo(request);
    }
}
