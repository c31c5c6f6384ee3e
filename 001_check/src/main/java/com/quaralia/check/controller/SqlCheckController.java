package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.SqlService;
import com.quaralia.check.service.SqlindexService;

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
        return new SqlindexService().updateSqlindex(request.getParameter("tablename"));
    }
}
