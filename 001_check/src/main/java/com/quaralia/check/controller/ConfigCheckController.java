/*
 * Maps configuration checks under /configcheck onto three services. CheckConfigService covers SOA,
 * single sign-on and framework settings, single values and duplicated keys. ProfileService lists
 * and reads the application's config files. CorsService checks cross-origin settings. Each call
 * builds a new service, and the endpoints that need input pass the whole request so the service
 * reads its own parameters.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.CheckConfigService;
import com.quaralia.check.service.CorsService;
import com.quaralia.check.service.ProfileService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 配置文件检测
 */
@CheckController
@CheckRequestMapping("/configcheck")
public class ConfigCheckController {

    /**
     * SOA配置
     */
    @CheckRequestMapping("/checksoaCfg")
    @CheckResponseBody
    public Map<String, String> checksoaCfg() {
        // SOA and SSO checks both return flat string maps from separate CheckConfigService
        // instances.
        return new CheckConfigService().checksoaCfg();
    }

    /**
     * 单点登录配置
     */
    @CheckRequestMapping("/checkssoCfg")
    @CheckResponseBody
    public Map<String, String> checkssoCfg() {
        return new CheckConfigService().checkssoCfg();
    }

    /**
     * 框架配置（分组）
     */
    @CheckRequestMapping("/checkframeCfg")
    @CheckResponseBody
    public Map<String, Object> checkframeCfg() {
        // Framework settings come back grouped, so the value type is Object rather than String as
        // in the SOA and SSO checks.
        return new CheckConfigService().checkframeCfg();
    }

    /**
     * 参数值
     *
     * @param request configname：参数名，先取epointframe.properties，再取EpointSSOClient.properties
     */
    @CheckRequestMapping("/getConfigValue")
    @CheckResponseBody
    public String getConfigValue(HttpServletRequest request) {
        // The request is passed whole; configname is read inside the service, and a missing name
        // arrives there as null.
        return new CheckConfigService().getConfigValue(request);
    }

    /**
     * 配置文件中重复的参数
     */
    @CheckRequestMapping("/repValueCheck")
    @CheckResponseBody
    public Map<String, String> repValueCheck() {
        return new CheckConfigService().repValueCheck();
    }

    /**
     * 应用的配置文件列表
     */
    @CheckRequestMapping("/getProFile")
    @CheckResponseBody
    public List<Map<String, String>> getProFile() {
        return new ProfileService().getProFile();
    }

    /**
     * 配置文件内容
     *
     * @param request filePath：getProFile给出的文件路径
     */
    @CheckRequestMapping("/getProFileContent")
    @CheckResponseBody
    public Map<String, String> getProFileContent(HttpServletRequest request) {
        // The service reads filePath from the request and returns the content as a string map.
        return new ProfileService().getProFileContent(request);
    }

    /**
     * 跨域配置
     */
    @CheckRequestMapping("/corsCheck")
    @CheckResponseBody
    public Map<String, Object> corsCheck(HttpServletRequest request) {
        // Unlike the CheckConfigService endpoints, the CORS check receives the request, so the
        // service can use request data in its result.
        return new CorsService().corsCheck(request);
    }
}
