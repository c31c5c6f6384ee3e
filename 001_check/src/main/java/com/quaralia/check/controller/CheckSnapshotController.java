/*
 * Keeps recent test-case snapshot results in memory so a page can show them. POST /timercheck/show
 * stores the raw request body under its "guid" field and returns the URL of the page that shows
 * it. The page then fetches that body through /timercheck/get.
 */
package com.quaralia.check.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckWebUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 接受用例快照的结果
 *
 *
 */
@CheckController
@CheckRequestMapping("/timercheck")
public class CheckSnapshotController {

    /** 最近收到的快照，多个请求同时读写，只保留最近的MAX_SNAPSHOTS个 */
    private static final int MAX_SNAPSHOTS = 100;

    /**
     * An insertion-ordered LinkedHashMap evicts its oldest entry once a put pushes the size past
     * 100; storing a guid that is already present replaces its body without moving it, and the
     * synchronized wrapper serializes every access.
     */
    private static Map<String, String> map = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_SNAPSHOTS;
        }
    });

    /**
     * 接受用例快照结果, 并返回显示的url
     *
     * @return
     * @throws Exception
     */
    @CheckRequestMapping(value = "/show", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public String show(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();

        String data = CheckWebUtil.getRequestPost(request);
        // Special-key detection is switched off, so fastjson reads every key as plain data; the
        // original body text, not the parsed map, is what gets stored.
        Map<String, String> dataMap = (Map<String, String>) JSON.parse(data, Feature.DisableSpecialKeyDetect);
        map.put(dataMap.get("guid"), data);
        // For context path "/app", servlet path "/rest" and guid "abc" the result is
        // "/app/rest/pages/timerchecklist.html?guid=abc".
        return contextPath + servletPath + "/pages/timerchecklist.html?guid=" + dataMap.get("guid");
    }

    /**
     * 根据guid获取数据
     *
     * @param request
     * @return
     * @throws Exception
     */
    @CheckRequestMapping(value = "/get")
    @CheckResponseBody
    public String get(HttpServletRequest request) throws Exception {
        String guid = request.getParameter("guid");
        String data = map.get(guid);
        // An unknown, evicted or empty entry yields an empty string rather than null.
        return CheckStringUtil.isNotEmpty(data) ? data : "";
    }

}
