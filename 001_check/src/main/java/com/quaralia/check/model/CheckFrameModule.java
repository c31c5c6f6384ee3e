/*
 * Plain bean carrying a module's guid, code, name, URL string and an HTTP status, all stored as
 * strings with no validation.
 */
package com.quaralia.check.model;

/**
 * 框架模块信息（从框架FrameModule对象复制而来）
 */
public class CheckFrameModule {

    private String moduleGuid;

    private String moduleCode;

    private String moduleName;

    /**
     * 模块地址，多个地址以分号分隔
     */
    private String moduleUrl;

    /**
     * 访问模块地址得到的http状态码
     */
    private String status;

    public String getModuleGuid() {
        return moduleGuid;
    }

    public void setModuleGuid(String moduleGuid) {
        this.moduleGuid = moduleGuid;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleUrl() {
        return moduleUrl;
    }

    /**
     * Stored as a single string; setting it does not split or check the separate addresses.
     */
    public void setModuleUrl(String moduleUrl) {
        this.moduleUrl = moduleUrl;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Kept as text, so a status compares as a string such as "200", not as a number.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
