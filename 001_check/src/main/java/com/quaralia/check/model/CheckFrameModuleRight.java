/*
 * Bean for one permission entry: the module, the guid it is granted to, the kind of that grantee,
 * and a right type, all as unchecked strings.
 */
package com.quaralia.check.model;

/**
 * 框架模块权限信息（从框架FrameModuleRight对象复制而来）
 */
public class CheckFrameModuleRight {

    private String moduleGuid;

    /**
     * 授权对象guid（角色、部门或用户）
     */
    private String allowTo;

    /**
     * 授权对象类型，如 AccessToRole、AccessToOu、AccessToUser
     */
    private String allowType;

    /**
     * Held as raw text; nothing here limits it to known values.
     */
    private String rightType;

    public String getModuleGuid() {
        return moduleGuid;
    }

    public void setModuleGuid(String moduleGuid) {
        this.moduleGuid = moduleGuid;
    }

    public String getAllowTo() {
        return allowTo;
    }

    public void setAllowTo(String allowTo) {
        this.allowTo = allowTo;
    }

    public String getAllowType() {
        return allowType;
    }

    /**
     * Any string is accepted; no check against the listed grantee kinds is made.
     */
    public void setAllowType(String allowType) {
        this.allowType = allowType;
    }

    public String getRightType() {
        return rightType;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }
}
