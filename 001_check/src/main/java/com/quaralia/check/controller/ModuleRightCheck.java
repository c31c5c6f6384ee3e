/*
 * Mutable pair of a parent module and a child module, each given by code and name, visible only
 * inside the controller package, with a getter and a setter for each of the four fields.
 */
package com.quaralia.check.controller;

class ModuleRightCheck {
    private String parentModuleCode;
    private String childModuleCode;
    private String parentModuleName;
    private String childModuleName;

    /**
     * Arguments come as parent code, parent name, child code, child name, which differs from the
     * field order. Since all four are strings, swapping two of them still compiles.
     */
    public ModuleRightCheck(String parentModuleCode, String parentModuleName, String childModuleCode,
            String childModuleName) {
        this.parentModuleCode = parentModuleCode;
        this.parentModuleName = parentModuleName;
        this.childModuleCode = childModuleCode;
        this.childModuleName = childModuleName;
    }

    public String getParentModuleCode() {
        return parentModuleCode;
    }

    public void setParentModuleCode(String parentModuleCode) {
        this.parentModuleCode = parentModuleCode;
    }

    public String getChildModuleCode() {
        return childModuleCode;
    }

    public void setChildModuleCode(String childModuleCode) {
        this.childModuleCode = childModuleCode;
    }

    public String getParentModuleName() {
        return parentModuleName;
    }

    public void setParentModuleName(String parentModuleName) {
        this.parentModuleName = parentModuleName;
    }

    public String getChildModuleName() {
        return childModuleName;
    }

    public void setChildModuleName(String childModuleName) {
        this.childModuleName = childModuleName;
    }
}
