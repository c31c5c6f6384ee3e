/*
 * Names the two ways jar versions are compared, by SVN revision or by git Build-Time, each
 * carrying a lowercase string value.
 */
package com.quaralia.check.common;

/**
 * 源码管理方式：决定jar包版本检查按svn版本号还是按git打包时间（Build-Time）比较
 */
public enum SourceCodeManagementType {

    SVN("svn"),

    GIT("git");

    private final String value;

    SourceCodeManagementType(String value) {
        this.value = value;
    }

    /**
     * 类型取值，CheckJarInfoUtil.getJarVersionResult的type参数与之比较
     */
    public String getValue() {
        return value;
    }
}
