/*
 * Carries a rule scan result as three independent values: the rule version, the check tool version
 * and the list of RuleInfoModel entries. The setter stores the list reference it is given, and the
 * getter returns that same reference, so a caller changing the returned list changes this object's
 * list.
 */
package com.quaralia.check.mvc.bean;

import java.util.List;

/**
 * 规则扫描结果bean：规则版本、自检工具版本及规则列表
 */
public class RuleScanModel {

    /**
     * 规则版本（rules.xml中rules标签的version属性）
     */
    private String ruleVersion;

    /**
     * 自检工具版本
     */
    private String checkVersion;

    /**
     * 规则列表
     */
    private List<RuleInfoModel> ruleInfoModelList;

    public String getRuleVersion() {
        return ruleVersion;
    }

    public void setRuleVersion(String ruleVersion) {
        this.ruleVersion = ruleVersion;
    }

    public String getCheckVersion() {
        return checkVersion;
    }

    public void setCheckVersion(String checkVersion) {
        this.checkVersion = checkVersion;
    }

    public List<RuleInfoModel> getRuleInfoModelList() {
        return ruleInfoModelList;
    }

    public void setRuleInfoModelList(List<RuleInfoModel> ruleInfoModelList) {
        this.ruleInfoModelList = ruleInfoModelList;
    }
}
