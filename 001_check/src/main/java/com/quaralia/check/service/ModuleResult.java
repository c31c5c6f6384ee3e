/*
 * Holds the result of checking one module's addresses: its guid and name, plus a map from each
 * address to its HTTP status code as a string. The map is stored and returned as the same
 * reference passed to setUrlMap.
 */
package com.quaralia.check.service;

import java.util.Map;

/**
 * 模块地址检测结果：模块及其各地址的http状态码（地址为键，状态码为值）
 */
public class ModuleResult {

    private String moduleGuid;

    private String moduleName;

    /**
     * 模块地址 -> http状态码
     */
    private Map<String, String> urlMap;

    public String getModuleGuid() {
        return moduleGuid;
    }

    public void setModuleGuid(String moduleGuid) {
        this.moduleGuid = moduleGuid;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Map<String, String> getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(Map<String, String> urlMap) {
        this.urlMap = urlMap;
    }
}
