/*
 * Reports how cross-origin access is set up and returns the findings as a map for display.
 * corsCheck first reads web.xml to see whether the CORS filter is declared with OPTIONS among its
 * supported methods. Only when both hold does it gather the filter's allowed origins, plus the
 * origin, referer and iframe lists that the three private helpers derive from the security
 * configuration. The origin and referer helpers share one rule: an allow list wins when set, a
 * skip list alone is used with the request's host name added, and with neither set only the host
 * name is allowed. Every config read goes through CheckFileUtil, and nothing is kept between
 * calls.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供跨域配置安全性的相应服务
 *
 */
public class CorsService {
    // 引入日志
    private static final Logger logger = LoggerFactory.getLogger(CorsService.class);

    /**
     * 检查跨域配置
     * @param request http请求
     * @return map里面有isOpenCors（是否开启跨域过滤器）
     */
    public Map<String, Object> corsCheck(HttpServletRequest request) {
        // The map always gets info and isOpenCors; allowOrigin, allowReferer and allowIframeURL
        // are added only when cross-origin support is found to be on.
        Map<String, Object> checkMap = new HashMap<>();
        // 1 web.xml中是否配置了跨域过滤器
        boolean isOpenCors = false;
        // This is only a probable text match on the filter-class element in web.xml; the filter
        // must also list OPTIONS before support counts as on.
        boolean hasCorsFilter = CheckFileUtil.checkConfigProbablyHasPartConfig("WEB-INF/web.xml",
                "<filter-class>com.thetransactioncompany.cors.CORSFilter</filter-class>");
        // 获取服务器主机名
        String serverName = request.getServerName();
        if (hasCorsFilter) {
            String value = CheckFileUtil.getWebXmlConfigNodeValue("init-param", "param-name", "cors.supportedMethods",
                    "param-value");
            // A substring test, so a value such as "GET,POST,OPTIONS" passes; an empty value
            // leaves support off.
            if (CheckStringUtil.isNotEmpty(value) && value.indexOf("OPTIONS") != -1) {
                isOpenCors = true;
            }
        }
        if (isOpenCors) {
            checkMap.put("info", "当前系统支持跨域！");
        }
        else {
            checkMap.put("info", "当前系统web.xml没有开启跨域过滤器配置，不支持跨域！");
        }
        // 具体配置
        if (isOpenCors) {
            // 当前系统跨域资源共享规范对于origin安全性的设置情况
            // 1 后台支持的跨域ajax访问请求来源
            String corsAllowOrigin = CheckFileUtil.getWebXmlConfigNodeValue("init-param", "param-name",
                    "cors.allowOrigin", "param-value");
            // A wildcard is stored as descriptive text instead of a list, so later the security
            // list replaces it outright instead of being intersected with it.
            if (!"*".equals(corsAllowOrigin)) {
                // Filter origins are comma separated, so "a.com,b.com" becomes [a.com, b.com].
                checkMap.put("allowOrigin", Arrays.asList(corsAllowOrigin.split(",")));
            }
            else {
                checkMap.put("allowOrigin", "*（允许所有三方origin）");
            }
            // 2 根据EpointSecurityConfig配置得出的所有三方origin的合法性
            List<String> secAllowOrigins = new ArrayList<>();
            List<String> secAllowReferers = new ArrayList<>();
            List<String> secAllowIframeURLs = new ArrayList<>();
            // Without this key in the security config, allowOrigin keeps the filter's value and
            // allowReferer ends up an empty list.
            if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpenCSRFDenfense")) {
                // CSRF defense counts as on when the flag is "1" or empty; any other value skips
                // both the origin and the referer lists.
                if ("1".equals(CheckFileUtil.getConfigValue("EpointSecurityConfig", "isOpenCSRFDenfense"))
                        || CheckStringUtil.isEmpty(CheckFileUtil.getConfigValue("EpointSecurityConfig",
                                "isOpenCSRFDenfense"))) {
                    // Origin checking also defaults to on when its flag is empty; when it is off,
                    // allowOrigin keeps the filter's value but referers are still gathered.
                    if ("1".equals(CheckFileUtil.getConfigValue("EpointSecurityConfig", "isCheckOrigin"))
                            || CheckStringUtil.isEmpty(
                                    CheckFileUtil.getConfigValue("EpointSecurityConfig", "isCheckOrigin"))) {
                        secAllowOrigins.addAll(getSecAllowOrigins(serverName));
                        if (checkMap.get("allowOrigin") instanceof List) {
                            // 取跨域过滤器配置与安全配置的交集
                            secAllowOrigins.retainAll((List<?>) checkMap.get("allowOrigin"));
                            checkMap.put("allowOrigin", secAllowOrigins);
                        }
                        else {
                            // With a wildcard filter, the security list alone limits origins.
                            checkMap.put("allowOrigin", secAllowOrigins);
                        }
                    }
                    // 3 根据EpointSecurityConfig配置得出的所有请求的referer的合法性
                    secAllowReferers.addAll(getSecAllowReferers(serverName));
                }
            }
            checkMap.put("allowReferer", secAllowReferers);
            // 4 根据EpointSecurityConfig配置得出的iframe页面的URL的合法性
            secAllowIframeURLs.addAll(getSecAllowIframeURLs());
            checkMap.put("allowIframeURL", secAllowIframeURLs);
        }
        checkMap.put("isOpenCors", isOpenCors);
        return checkMap;
    }

    /**
     * 获取对于所有三方origin的合法性
     * @param serverName 服务器主机名
     * @return 合法的origin列表
     */
    private List<String> getSecAllowOrigins(String serverName) {
        List<String> secAllowOrigins = new ArrayList<>();
        String allowOrigin = CheckFileUtil.getConfigValue("EpointSecurityConfig", "AllowOrigin");
        String skipOrigin = CheckFileUtil.getConfigValue("EpointSecurityConfig", "SkipOrigin");
        // When both are set, the allow list wins and SkipOrigin is ignored; every list is split on
        // semicolons.
        if (CheckStringUtil.isNotEmpty(allowOrigin) && CheckStringUtil.isNotEmpty(skipOrigin)) {
            secAllowOrigins.addAll(Arrays.asList(allowOrigin.split(";")));
        }
        else if (CheckStringUtil.isEmpty(allowOrigin) && CheckStringUtil.isNotEmpty(skipOrigin)) {
            // SkipOrigin "a.com;b.com" with host "myhost" gives [a.com, b.com, myhost]; the host
            // is not added a second time if already listed.
            secAllowOrigins.addAll(Arrays.asList(skipOrigin.split(";")));
            // 添加serverName
            if (!secAllowOrigins.contains(serverName)) {
                secAllowOrigins.add(serverName);
            }
        }
        else if (CheckStringUtil.isNotEmpty(allowOrigin) && CheckStringUtil.isEmpty(skipOrigin)) {
            // With only AllowOrigin set, the host name is not added unless the list already names
            // it.
            secAllowOrigins.addAll(Arrays.asList(allowOrigin.split(";")));
        }
        else {
            // AllowOrigin和SkipOrigin均未设置，即serverName是合法origin
            secAllowOrigins.add(serverName);
        }
        return secAllowOrigins;
    }

    /**
     * 获取对于所有请求的referer的合法性
     * @param serverName 服务器主机名
     * @return 合法的referer列表
     */
    private List<String> getSecAllowReferers(String serverName) {
        // Applies the same four-way rule as getSecAllowOrigins to AllowReferer and SkipReferer,
        // including adding the host name only in the skip-only case.
        List<String> secAllowReferers = new ArrayList<>();
        String allowReferer = CheckFileUtil.getConfigValue("EpointSecurityConfig", "AllowReferer");
        String skipReferer = CheckFileUtil.getConfigValue("EpointSecurityConfig", "SkipReferer");
        if (CheckStringUtil.isNotEmpty(allowReferer) && CheckStringUtil.isNotEmpty(skipReferer)) {
            secAllowReferers.addAll(Arrays.asList(allowReferer.split(";")));
        }
        else if (CheckStringUtil.isEmpty(allowReferer) && CheckStringUtil.isNotEmpty(skipReferer)) {
            secAllowReferers.addAll(Arrays.asList(skipReferer.split(";")));
            // 添加serverName
            if (!secAllowReferers.contains(serverName)) {
                secAllowReferers.add(serverName);
            }
        }
        else if (CheckStringUtil.isNotEmpty(allowReferer) && CheckStringUtil.isEmpty(skipReferer)) {
            secAllowReferers.addAll(Arrays.asList(allowReferer.split(";")));
        }
        else {
            // AllowReferer和SkipReferer均未设置，即serverName是合法referer
            secAllowReferers.add(serverName);
        }
        return secAllowReferers;
    }

    /**
     * 获取iframe嵌入的合法URL列表
     */
    private List<String> getSecAllowIframeURLs() {
        List<String> secAllowIframeURLs = new ArrayList<>();
        // Any non-empty SameOriginIframe other than "1" means any page may embed, reported as a
        // single descriptive entry; "1" or empty falls through to the AllowIframeURL list.
        if (!"1".equals(CheckFileUtil.getConfigValue("EpointSecurityConfig", "SameOriginIframe"))
                && !CheckStringUtil.isEmpty(CheckFileUtil.getConfigValue("EpointSecurityConfig", "SameOriginIframe"))) {
            // SameOriginIframe设置为非1的值，即所有页面均可嵌入允许跨域访问三方系统的iframe页面
            secAllowIframeURLs.add("所有页面均可嵌入允许跨域访问三方系统的iframe页面");
        }
        else {
            String allowIframeURL = CheckFileUtil.getConfigValue("EpointSecurityConfig", "AllowIframeURL");
            // An empty AllowIframeURL yields an empty list.
            if (CheckStringUtil.isNotEmpty(allowIframeURL)) {
                secAllowIframeURLs.addAll(Arrays.asList(allowIframeURL.split(";")));
            }
        }
        return secAllowIframeURLs;
    }
}
