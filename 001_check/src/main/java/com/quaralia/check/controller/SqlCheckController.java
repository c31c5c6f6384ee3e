/*
 * Collects database checks under /sqlcheck: framework script status and execution, index
 * comparison and repair, dirty-data checks with their fix statements, large-object view columns,
 * component update scripts, database encoding, and script generation from an uploaded diff XML.
 * checkSql and updateSql share the controller's one SqlService field, so that service keeps state
 * across requests; every other endpoint builds a new service on each call. Endpoints that write to
 * the database or take an upload are declared POST.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.DataBaseEncodeService;
import com.quaralia.check.service.SqlCheckUpdateService;
import com.quaralia.check.service.SqlService;
import com.quaralia.check.service.SqlindexService;
import com.quaralia.check.service.XmlService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据库脚本及索引检测
 */
@CheckController
@CheckRequestMapping("/sqlcheck")
public class SqlCheckController {

    /** 执行脚本时沿用检测时得到的分隔符，故检测与执行共用一个实例 */
    private final SqlService sqlService = new SqlService();

    /**
     * 框架脚本是否已更新
     *
     * @param request sqlFolder：check下的脚本目录，为空时取“脚本更新”
     * @return
     */
    @CheckRequestMapping("/checkSql")
    @CheckResponseBody
    public List<Map<String, String>> checkSql(HttpServletRequest request) {
        // Uses the shared service so that state gathered here is available to a later updateSql; a
        // null sqlFolder is passed on and handled by the service.
        return sqlService.checkSql(request.getParameter("sqlFolder"));
    }

    /**
     * 执行脚本
     *
     * @param request filepath：check下的脚本路径
     * @return
     */
    @CheckRequestMapping(value = "/updateSql", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public Map<String, Object> updateSql(HttpServletRequest request) {
        // Calling this before any checkSql means the shared service has not yet run a check, so it
        // holds none of the state a check would leave.
        return sqlService.updateSql(request);
    }

    /**
     * 索引比对
     *
     * @param request indexFolder：check/index下的索引目录，为空时取frame
     * @return
     */
    @CheckRequestMapping("/checkSqlindex")
    @CheckResponseBody
    public Map<String, Object> checkSqlindex(HttpServletRequest request) {
        // Comparison and update use separate SqlindexService instances, so updateSqlindex does not
        // reuse this comparison's result.
        return new SqlindexService().checkSqlindex(request.getParameter("indexFolder"));
    }

    /**
     * 补齐表的索引
     *
     * @param request tablename：表名
     * @return
     */
    @CheckRequestMapping(value = "/updateSqlindex", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public Map<String, Object> updateSqlindex(HttpServletRequest request) {
        // The parameter name is lowercase tablename here, unlike tableName in the component index
        // endpoint.
        return new SqlindexService().updateSqlindex(request.getParameter("tablename"));
    }

    /**
     * 框架数据检查：各表中的脏数据及其处理语句
     */
    @CheckRequestMapping("/checkData")
    @CheckResponseBody
    public List<Map<String, Object>> checkData() {
        // Uses a fresh SqlService rather than the shared field, so nothing from checkSql is
        // visible to this check.
        return new SqlService().checkData();
    }

    /**
     * 执行处理语句
     *
     * @param request sql：要执行的语句
     * @return
     */
    @CheckRequestMapping(value = "/excuteSql", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public Map<String, Object> excuteSql(HttpServletRequest request) {
        // The sql parameter carries a statement, such as one of the handling statements checkData
        // lists; the service reads it from the request.
        return new SqlService().excuteSql(request);
    }

    /**
     * 视图中的clob等大字段类型的列
     */
    @CheckRequestMapping("/checkViewClob")
    @CheckResponseBody
    public List<Map<String, Object>> checkViewClob() {
        return new SqlService().checkViewClob();
    }

    /**
     * 检测并执行各组件script目录下的数据库更新脚本
     */
    @CheckRequestMapping(value = "/checkSqlExecute", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String checkSqlExecute() {
        // Takes no parameters and returns the service's summary string.
        return new SqlCheckUpdateService().checkSqlExecute();
    }

    /**
     * 数据库类型及编码
     */
    @CheckRequestMapping("/getEncode")
    @CheckResponseBody
    public Map<String, String> getEncode() {
        return new DataBaseEncodeService().getEncode();
    }

    /**
     * 由上传的差异XML生成变更脚本
     *
     * @param request 文件域file：差异XML；dbtype：mysql、oracle、sqlserver
     * @return
     * @throws Exception
     */
    @CheckRequestMapping(value = "/getXml", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public Map<String, Object> getXml(HttpServletRequest request) throws Exception {
        // The service reads the multipart request itself, and its exceptions propagate from this
        // method.
        return new XmlService().getXml(request);
    }
}
