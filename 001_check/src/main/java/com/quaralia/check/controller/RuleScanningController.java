/*
 * Serves the rule-checking pages under /check: running a scan, returning scan info for one type,
 * and returning the menu JSON. The scan gathers RuleInfoModel entries from RuleScanningService,
 * either for every type listed by CheckMenuRender or for one requested type. It can then narrow
 * them to a single check id before serialising them with fastjson.
 */
package com.quaralia.check.controller;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.mvc.bean.RuleInfoModel;
import com.quaralia.check.mvc.bean.RuleScanModel;
import com.quaralia.check.scanrule.menu.CheckMenuRender;
import com.quaralia.check.service.RuleScanningService;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@CheckController
@CheckRequestMapping("/check")
public class RuleScanningController
{

    /**
     * 扫描
     * 
     * @param httpRequest
     * @return
     * @throws Exception
     */
    @CheckRequestMapping("/scan")
    @CheckResponseBody
    public String checkscan(HttpServletRequest httpRequest)
            throws Exception {
        // Results from every scanned type are collected here before the optional id filter runs.
        List<RuleInfoModel> modelList = new ArrayList<>();
        String checkType = httpRequest.getParameter("checkType");
        String checkId = httpRequest.getParameter("checkId");
        RuleScanningService service = new RuleScanningService();
        // With no checkType, each type in the menu list is scanned in menu order; an empty menu
        // yields "[]".
        if (CheckStringUtil.isEmpty(checkType)) {
            List<Map<String, String>> ruleTypeList = CheckMenuRender.getCheckTypeList();
            if (CheckStringUtil.isNotEmpty(ruleTypeList)) {
                for (Map<String, String> ruleType : ruleTypeList) {
                    String type = ruleType.get("type");
                    // A null second argument scans the whole type rather than one subtype.
                    modelList.addAll(service.renderRuleScanModel(type, null).getRuleInfoModelList());
                }
            }
        }
        else {
            // A single requested type is scanned, and a null or empty rule list adds nothing.
            List<RuleInfoModel> list = service.renderRuleScanModel(checkType, null).getRuleInfoModelList();
            if (CheckStringUtil.isNotEmpty(list)) {
                modelList.addAll(list);
            }
        }
        // The filter is an exact, case-sensitive match on checkId; if nothing matches, the reply
        // is "[]", not the full list.
        if (CheckStringUtil.isNotEmpty(checkId)) {
            List<RuleInfoModel> fiterModelList = new ArrayList<>();
            for (RuleInfoModel model : modelList) {
                if (checkId.equals(model.getCheckId())) {
                    fiterModelList.add(model);
                }
            }
            return JSON.toJSONString(fiterModelList);
        }
        return JSON.toJSONString(modelList);
    }

    /**
     * 规则扫描页面：按检测类型（type）及三级菜单（subType）扫描，返回规则列表及版本
     *
     * @param httpRequest
     * @return
     */
    @CheckRequestMapping("/getRuleScanningInfo")
    @CheckResponseBody
    public RuleScanModel getRuleScanningInfo(HttpServletRequest httpRequest) {
        // The request's parameters are read by the service, which builds the returned model.
        return new RuleScanningService().getRuleScanningInfo(httpRequest);
    }

    /**
     * 菜单
     *
     * @return
     */
    @CheckRequestMapping("/getMenuJson")
    @CheckResponseBody
    public String getMenuJson() {
        // The menu text is passed through unchanged as the response body.
        return CheckMenuRender.getMenuJson();
    }
}
