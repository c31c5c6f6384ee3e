/*
 * Checks the HTTP status of module URLs as a Callable. It works over a list of modules or, when
 * that list is null, over a list of results whose URL maps it updates in place. Each URL has its
 * backslashes turned into forward slashes and is fetched with a GET through CheckHttpUtil.doHttp,
 * using the shared headers. The returned statusCode is written back into the objects the caller
 * passed in, so the caller sees the statuses through those objects as well as through the return
 * value.
 */
package com.quaralia.check.service;

import com.quaralia.check.model.CheckFrameModule;
import com.quaralia.check.util.CheckHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

class ModuleCallable implements Callable {
    /**
     * Only one list is processed per call: when moduleList is non-null, call returns after it and
     * moduleResults is not touched.
     */
    private List<CheckFrameModule> moduleList = null;
    private List<ModuleResult> moduleResults = null;
    private Map<String, String> headerMaps = null;

    public ModuleCallable(List<CheckFrameModule> moduleList, List<ModuleResult> moduleResults,
            Map<String, String> headerMaps) {
        this.moduleList = moduleList;
        this.moduleResults = moduleResults;
        this.headerMaps = headerMaps;
    }

    @Override
    public Object call() {
        if (moduleList != null) {
            for (CheckFrameModule frameModule : moduleList) {
                Map<String, String> result = new HashMap<String, String>();
                String reqUrl = frameModule.getModuleUrl().replace('\\', '/');
                try {
                    result = CheckHttpUtil.doHttp(reqUrl, headerMaps, null, "get", 3);
                } catch (Exception e) {
                    // A failed request is recorded as status "500", so every module still gets a
                    // status.
                    result.put("statusCode", "500");
                }
                frameModule.setStatus(result.get("statusCode"));
            }
            return moduleList;
        }
        if (moduleResults != null) {
            for (ModuleResult moduleResult : moduleResults) {
                Map<String, String> result = new HashMap<String, String>();
                Map<String, String> urlMap = moduleResult.getUrlMap();
                if (urlMap != null) {
                    // Each map entry is keyed by a URL, and setValue writes that URL's status code
                    // into the map held by the ModuleResult.
                    for (Entry<String, String> entry : urlMap.entrySet()) {
                        String reqUrl = entry.getKey().replace('\\', '/');
                        try {
                            result = CheckHttpUtil.doHttp(reqUrl, headerMaps, null, "get", 3);
                        } catch (Exception e) {
                            result.put("statusCode", "500");
                        }
                        entry.setValue(result.get("statusCode"));
                    }
                }
            }
        }
        // When both lists are null, nothing is fetched and null is returned.
        return moduleResults;
    }
}
