/*
 * Serves the component page under /component. It lists components; for a chosen component it
 * lists, shows and runs its schema scripts and its data scripts, and compares its indexes with the
 * database. Every handler reads componentName, version or tableName straight from the request and
 * passes them, possibly null, to a new ComponentService, so any validation is left to that
 * service. The three endpoints that change the database (running a schema script, running a data
 * script, adding indexes) are declared POST; the listing and reading endpoints carry no method
 * restriction in their mapping.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.ComponentService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 组件化检测：组件的脚本、数据及索引（pages/componentlist.html）
 */
@CheckController
@CheckRequestMapping("/component")
public class ComponentController {

    /**
     * 全部组件，每项为[显示名称, 组件名]
     */
    @CheckRequestMapping("/listComponentName")
    @CheckResponseBody
    public List<String[]> listComponentName() {
        // The second element of each entry is the componentName that the other endpoints expect.
        return new ComponentService().listComponentName();
    }

    /**
     * 组件的脚本，每项为[版本, 描述, 执行状态]
     *
     * @param request componentName：组件名
     */
    @CheckRequestMapping("/listComponentScriptDetail")
    @CheckResponseBody
    public List<String[]> listComponentScriptDetail(HttpServletRequest request) {
        // A missing componentName parameter arrives as null, and the service decides what a null
        // or unknown name yields.
        return new ComponentService().listComponentScriptDetail(request.getParameter("componentName"));
    }

    /**
     * 脚本内容
     *
     * @param request componentName：组件名；version：版本
     */
    @CheckRequestMapping("/getComponentScript")
    @CheckResponseBody
    public String getComponentScript(HttpServletRequest request) {
        // Script text is looked up by the componentName and version pair, where version is the
        // first column returned by listComponentScriptDetail.
        return new ComponentService().getComponentScript(request.getParameter("componentName"),
                request.getParameter("version"));
    }

    /**
     * 脚本描述
     *
     * @param request componentName：组件名；version：版本
     */
    @CheckRequestMapping("/getComponentScriptDescription")
    @CheckResponseBody
    public String getComponentScriptDescription(HttpServletRequest request) {
        return new ComponentService().getComponentScriptDescription(request.getParameter("componentName"),
                request.getParameter("version"));
    }

    /**
     * 执行脚本
     *
     * @param request componentName：组件名；version：版本
     * @return 执行结果
     */
    @CheckRequestMapping(value = "/doUpdate", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String doUpdate(HttpServletRequest request) {
        // Declared POST because it executes the script against the database; the returned string
        // is the service's execution message.
        return new ComponentService().doUpdate(request.getParameter("componentName"), request.getParameter("version"));
    }

    /**
     * 组件索引与数据库索引比对
     *
     * @param request componentName：组件名
     */
    @CheckRequestMapping("/checkComponentIndex")
    @CheckResponseBody
    public Map<String, Object> checkComponentIndex(HttpServletRequest request) {
        // Comparison here is keyed by component, but doUpdateIndex below is keyed by table name
        // alone and does not use componentName.
        return new ComponentService().checkComponentIndex(request.getParameter("componentName"));
    }

    /**
     * 补齐表的索引（先比对）
     *
     * @param request tableName：表名
     * @return 执行结果
     */
    @CheckRequestMapping(value = "/doUpdateIndex", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String doUpdateIndex(HttpServletRequest request) {
        // tableName is the only input, so the index fix applies to whichever table is named,
        // independent of any component.
        return new ComponentService().doUpdateIndex(request.getParameter("tableName"));
    }

    /**
     * 组件的数据脚本，每项为[版本, 描述, 执行状态]
     *
     * @param request componentName：组件名
     */
    @CheckRequestMapping("/listComponentDataDetail")
    @CheckResponseBody
    public List<String[]> listComponentDataDetail(HttpServletRequest request) {
        // Mirrors listComponentScriptDetail for data scripts, through a separate service method.
        return new ComponentService().listComponentDataDetail(request.getParameter("componentName"));
    }

    /**
     * 数据脚本内容
     *
     * @param request componentName：组件名；version：版本
     */
    @CheckRequestMapping("/getComponentData")
    @CheckResponseBody
    public String getComponentData(HttpServletRequest request) {
        // Data script text uses the same componentName and version lookup as schema scripts, but
        // reads from the data-script side of the service.
        return new ComponentService().getComponentData(request.getParameter("componentName"),
                request.getParameter("version"));
    }

    /**
     * 数据脚本描述
     *
     * @param request componentName：组件名；version：版本
     */
    @CheckRequestMapping("/getComponentDataDescription")
    @CheckResponseBody
    public String getComponentDataDescription(HttpServletRequest request) {
        return new ComponentService().getComponentDataDescription(request.getParameter("componentName"),
                request.getParameter("version"));
    }

    /**
     * 执行数据脚本
     *
     * @param request componentName：组件名；version：版本
     * @return 执行结果
     */
    @CheckRequestMapping(value = "/doUpdateData", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String doUpdateData(HttpServletRequest request) {
        // Declared POST for the same reason as doUpdate: this call runs the data script.
        return new ComponentService().doUpdateData(request.getParameter("componentName"),
                request.getParameter("version"));
    }
}
