/*
 * Builds basic-info entries from rule-scan correction forms. It walks each type from
 * CheckMenuRender.getCheckTypeList(), asks RuleScanningService for that type's RuleInfoModel list
 * and converts the results. With a null request every rule becomes its own entry. With a request
 * each type collapses into one summary entry with a detail link. Types with an empty model list
 * add nothing, and an empty type list yields an empty result.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.mvc.bean.RuleInfoModel;
import com.quaralia.check.scanrule.menu.CheckMenuRender;
import com.quaralia.check.service.RuleScanningService;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 规则扫描整改单系统相关检测信息
 * 
 * 
 */
public class CheckRuleInfo implements BasicInfoApi
{
    @Override
    public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request)
    {
        List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
        // One service instance is reused for every type in the loop.
        RuleScanningService service = new RuleScanningService();
        List<Map<String, String>> ruleTypeList = CheckMenuRender.getCheckTypeList();

        if (CheckStringUtil.isNotEmpty(ruleTypeList)) {
            for (Map<String, String> ruleType : ruleTypeList) {
                String type = ruleType.get("type");
                //每个整改单填写情况
                List<RuleInfoModel> modelList = service.renderRuleScanModel(type, null).getRuleInfoModelList();
                if (CheckStringUtil.isNotEmpty(modelList)) {
                    //request为null时列出每一项检测
                    if (request == null) {
                        for (RuleInfoModel model : modelList) {
                            BasicInfoModel temp = new BasicInfoModel();
                            // Only ids starting with EPCheck are copied, and other entries get no
                            // checkId set.
                            if (model.getCheckId().startsWith("EPCheck")) {
                                temp.setCheckId(model.getCheckId());
                            }
                            temp.setCheckName(model.getCheckName());
                            temp.setCheckInfo(model.getCheckDetail());
                            temp.setCheckType(ruleType.get("name"));
                            // A failed rule carries its checkError as the result text. Passed
                            // rules leave the result unset.
                            if (!model.isPass()) {
                                temp.setCheckResult(model.getCheckError());
                                temp.setIsPass(false);
                            }
                            else {
                                temp.setIsPass(true);
                            }
                            basicinfo.add(temp);
                        }
                    }
                    //否则每种整改单汇总为一项
                    else {
                        // A type passes only if every model in it passes, and the loop stops at
                        // the first failure.
                        boolean ischecked = true;
                        for (RuleInfoModel model : modelList) {
                            if (!model.isPass()) {
                                ischecked = false;
                                break;
                            }
                        }
                        BasicInfoModel temp = new BasicInfoModel();
                        // The summary entry uses the type's name as its check name and leaves
                        // checkType unset.
                        temp.setCheckName(ruleType.get("name"));
                        String url = ruleType.get("url");
                        if (!url.startsWith("../")) {
                            url = "../" + url;
                        }
                        temp.setDetail("<a href='" + url + "' target='view_window'>详情</a>");
                        if (!ischecked) {
                            temp.setIsPass(false);
                            temp.setCheckResult("存在未完成的整改检测项，请点击后面详情查看具体未通过的检测项。");
                        }
                        else {
                            temp.setIsPass(true);
                        }
                        basicinfo.add(temp);
                    }
                }
            }
        }
        return basicinfo;
    }
}
