/*
 * Maps six endpoints under /basicinfo onto service calls, each creating a new service per request
 * and returning its result unchanged. Only the full basic-info run draws on shared state. It
 * passes the BeanContainer singleton's name-keyed map of basic-info check implementations, so that
 * map must be loaded before the endpoint is called.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.BasicinfoService;
import com.quaralia.check.service.DomesticDbLimitTypeService;
import com.quaralia.check.service.FilterService;
import com.quaralia.check.service.JardulicateService;
import com.quaralia.check.service.NoNeedAuthService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 基础信息检测及其详情
 */
@CheckController
@CheckRequestMapping("/basicinfo")
public class BasicInfoController {

    /**
     * 执行全部基础信息检测
     *
     * @param request
     * @return
     * @throws Exception
     */
    @CheckRequestMapping("/getBasicinfo")
    @CheckResponseBody
    public List<BasicInfoModel> getBasicinfo(HttpServletRequest request) throws Exception {
        // Passes the TreeMap held by BeanContainer, so the service receives implementations keyed
        // and ordered by fully qualified class name; if loadBasicInfoApis was never called, the
        // map is empty.
        return new BasicinfoService().getBasicinfo(request, BeanContainer.getInstance().getBasicapiList());
    }

    /**
     * 过滤器检测详情
     */
    @CheckRequestMapping("/checkFilter")
    @CheckResponseBody
    public Map<String, Object> checkFilter(HttpServletRequest request) {
        // The request is passed whole, and the service reads whatever parameters it needs from it.
        return new FilterService().checkFilter(request);
    }

    /**
     * jar包冲突检测详情
     */
    @CheckRequestMapping("/checkJarDuplicate")
    @CheckResponseBody
    public Map<String, Object> checkJarDuplicate(HttpServletRequest request) {
        return new JardulicateService().checkjarduplicateList(request);
    }

    /**
     * 免登录配置
     */
    @CheckRequestMapping("/getNoNeedAuth")
    @CheckResponseBody
    public Map<String, String[]> getNoNeedAuth() {
        // Both no-login endpoints take no request data and build separate NoNeedAuthService
        // instances, so neither reuses the other's result.
        return new NoNeedAuthService().getNoNeedAuth();
    }

    /**
     * 不合规的免登录配置
     */
    @CheckRequestMapping("/getIllegalNoNeedAuth")
    @CheckResponseBody
    public Map<String, String[]> getIllegalNoNeedAuth() {
        return new NoNeedAuthService().getIllegalNoNeedAuth();
    }

    /**
     * 国产数据库受限字段类型检测详情
     */
    @CheckRequestMapping("/checkLimitType")
    @CheckResponseBody
    public Map<String, List<Map<String, String>>> checkLimitType() {
        // The result maps a key to a list of string maps describing each restricted column found.
        return new DomesticDbLimitTypeService().checkLimitType();
    }
}
