/*
 * Mutable holder for one module's name, code and address plus a text flag, visible only inside the
 * controller package. The three-argument constructor sets the flag to "modify", the four-argument
 * one stores the flag as given, and setters can change every field afterwards.
 */
package com.quaralia.check.controller;

class ModuleCheck {
    // 模块名称
    private String moduleName;
    // 模块编号
    private String moduleCode;
    // 模块地址
    private String rightModuleUrl;
    // 标识
    private String flag;

    public ModuleCheck(String moduleName, String moduleCode, String rightModuleUrl) {
        this.moduleName = moduleName;
        this.moduleCode = moduleCode;
        this.rightModuleUrl = rightModuleUrl;
        // Default flag used whenever the caller does not supply one.
        this.flag = "modify";
    }

    public ModuleCheck(String moduleName, String moduleCode, String rightModuleUrl, String flag) {
        this.moduleName = moduleName;
        this.moduleCode = moduleCode;
        this.rightModuleUrl = rightModuleUrl;
        this.flag = flag;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getRightModuleUrl() {
        return rightModuleUrl;
    }

    public void setRightModuleUrl(String rightModuleUrl) {
        this.rightModuleUrl = rightModuleUrl;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
