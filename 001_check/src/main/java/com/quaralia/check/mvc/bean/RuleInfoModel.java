/*
 * Mutable bean describing one check rule and its outcome: id, name, description, pass flag, error
 * text and type. A new instance reads as passed, with empty id and name and a placeholder for the
 * description and error text, while the type stays null until it is set.
 */
package com.quaralia.check.mvc.bean;

/**
 * 规则bean
 */
public class RuleInfoModel {

    /**
     * Starts as an empty string, not null, so the getter returns text until a setter stores null.
     */
    private String checkId = "";
    /**
     * 规则名称
     */
    private String checkName = "";
    /**
     * 规则描述
     */
    private String checkDetail = "无";

    /**
     * 规则是否通过
     */
    private boolean isPass = true;

    /**
     * 规则错误信息
     */
    private String checkError = "无";

    /**
     * 规则类型
     */
    private String checkType;

    public boolean isPass() {
        return isPass;
    }

    public void setIsPass(boolean isPass) {
        this.isPass = isPass;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckDetail() {
        return checkDetail;
    }

    public void setCheckDetail(String checkDetail) {
        this.checkDetail = checkDetail;
    }

    public String getCheckError() {
        return checkError;
    }

    public void setCheckError(String checkError) {
        this.checkError = checkError;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }
}
