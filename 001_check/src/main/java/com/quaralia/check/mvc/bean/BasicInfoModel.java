/*
 * Bean for one basic-information check result: its id, name, description, category, failure hint,
 * detail and a pass flag.
 */
package com.quaralia.check.mvc.bean;

/**
 * 基础信息检测结果bean
 */
public class BasicInfoModel {

    /**
     * 检测项id
     */
    private String checkId;

    /**
     * 检测项名称
     */
    private String checkName;

    /**
     * 检测项说明
     */
    private String checkInfo;

    /**
     * 检测项分类
     */
    private String checkType;

    /**
     * 检测结果（未通过时的提示）
     */
    private String checkResult;

    /**
     * 详情
     */
    private String detail;

    /**
     * 是否通过
     */
    private boolean isPass;

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckInfo() {
        return checkInfo;
    }

    public void setCheckInfo(String checkInfo) {
        this.checkInfo = checkInfo;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getCheckResult() {
        return checkResult;
    }

    /**
     * Holds the hint for a failed check; setting the pass flag to true does not clear it.
     */
    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * 是否通过
     */
    public boolean isPass() {
        // A primitive boolean, so it reads false until setIsPass is called.
        return isPass;
    }

    public void setIsPass(boolean isPass) {
        this.isPass = isPass;
    }
}
