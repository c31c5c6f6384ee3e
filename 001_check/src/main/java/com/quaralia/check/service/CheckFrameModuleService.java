/*
 * Gathers module data from CheckFrameInfoUtil for the checking pages and probes module URLs.
 * getAllFrameModule picks the selected modules, expands each module's semicolon-separated URLs to
 * absolute form, and hands them in batches of 100 to ModuleCallable tasks on a shared executor.
 * After waiting for all batches, it filters the URL maps by the requested status. The other
 * methods reshape the module list into names or a two-level tree, or pass straight through to
 * CheckFrameInfoUtil.
 */
package com.quaralia.check.service;

import com.quaralia.check.model.CheckFrameModule;
import com.quaralia.check.model.CheckFrameModuleRight;
import com.quaralia.check.util.CheckFrameInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckThreadPoolUtil;
import com.quaralia.check.util.CheckWebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpServletRequest;

public class CheckFrameModuleService {

    /**
     * 返回moduleName的集合
     * @param selectModules 已选择的moduleGuid
     * @return
     */
    public List<String> getSelectedModuleName(List<String> selectModules) {
        List<String> moduleNames = new ArrayList<>();
        // Only exact guid matches count. Names come out in module-list order, and duplicates in
        // selectModules do not add a name twice.
        List<CheckFrameModule> moduleList = CheckFrameInfoUtil.getAllModule("", 2);
        for (CheckFrameModule module : moduleList) {
            if (selectModules.contains(module.getModuleGuid())) {
                moduleNames.add(module.getModuleName());
            }
        }
        return moduleNames;
    }

    /**
     * 获取所有模块信息
     * @return 
     */
    public List<ModuleResult> getAllFrameModule(String moduleCode,HttpServletRequest request, String statusCode,
            List<String> selectModules) {
        String BASEWEBPATH = request.getScheme() + "://" + request
                .getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/";
        // 获取所有模块信息
        List<CheckFrameModule> moduleList = CheckFrameInfoUtil.getAllModule(moduleCode,null);
        List<ModuleResult> reslutlist = new ArrayList<>();
        // A module is kept when its own guid is selected, or when its guid is longer than 8
        // characters and its first 8 are selected. Selecting an 8-character module therefore also
        // takes in its deeper modules.
        for (CheckFrameModule module : moduleList) {
            // 处理已选择的模块
            if (selectModules.contains(module.getModuleGuid())
                    || (module.getModuleGuid().length() > 8
                            && selectModules.contains(module.getModuleGuid().substring(0, 8)))) {
                ModuleResult moduleResult = new ModuleResult();
                moduleResult.setModuleGuid(module.getModuleGuid());
                moduleResult.setModuleName(module.getModuleName());
                Map<String, String> map = new HashMap<>();
                if (CheckStringUtil.isNotEmpty(module.getModuleUrl())) {
                    // URLs are split on semicolons and trimmed. An empty module URL leaves an
                    // empty map, which keeps the module in the result but out of the probing.
                    String[] temp = module.getModuleUrl().split(";");
                    for (String url : temp) {
                        url = url.trim();
                        // Each URL starts with a null value; entries still null after the batches
                        // are skipped by the status filter.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            // 判断模块地址为绝对地址
                            map.put(url, null);
                        }
                        else {
                            // 判断模块地址为相对地址，匹配项目访问地址前缀
                            map.put(BASEWEBPATH + url, null);
                        }
                    }
                }
                moduleResult.setUrlMap(map);
                reslutlist.add(moduleResult);
            }
        }
        try {
            //处理模块地址
            if (moduleList != null && moduleList.size() > 0) {
                List<ModuleResult> urlProcList = new ArrayList<>();
                for (ModuleResult moduleResult : reslutlist) {
                    if (!moduleResult.getUrlMap().isEmpty()) {
                        urlProcList.add(moduleResult);
                    }
                }
                if (urlProcList.size() > 0) {
                    int size = urlProcList.size();
                    // For example, 250 modules with URLs give totalPages 3, covering 0 to 100, 100
                    // to 200 and 200 to 250.
                    int pageSize = 100;// 每100项数据为一个线程
                    // 单页显示条数
                    int totalPages = (size % pageSize == 0) ? size / pageSize : size / pageSize + 1;// 分页数
                    // 获取请求头
                    Map<String, String> headerMaps = CheckWebUtil.getHeaders(request);
                    ExecutorService executor = CheckThreadPoolUtil.getDefaultExecutorService();
                    int limitStart = 0;
                    int limitEnd = 0;
                    // 建立线程队列
                    List<FutureTask<List<ModuleResult>>> taskList = new ArrayList<>();
                    for (int i = 0; i < totalPages; i++) {
                        limitStart = i * pageSize;
                        limitEnd = limitStart + pageSize;
                        if (limitEnd > size) {
                            limitEnd = size;
                        }
                        // subList is a view of urlProcList, and its ModuleResult objects are the
                        // same ones held in reslutlist. Any URL values a batch writes into them
                        // therefore show up in reslutlist.
                        FutureTask<List<ModuleResult>> futureTask = new FutureTask<>(
                                new ModuleCallable(null, urlProcList.subList(limitStart, limitEnd), headerMaps));
                        // 拼入线程队列
                        executor.submit(futureTask);
                        taskList.add(futureTask);
                    }
                    // get is used only to wait for completion; its return value is ignored.
                    for (FutureTask<List<ModuleResult>> item : taskList) {
                        // 等待所有线程执行完毕
                        item.get();
                    }
                    executor.shutdown();
                }

            }
        } catch (Exception e) {
            // A failing or interrupted batch is only printed. The method goes on and filters
            // whatever values were recorded.
            e.printStackTrace();
        }

        // 最终返回结果集
        List<ModuleResult> returnlist = new ArrayList<>();
        // An empty statusCode, or all, returns every selected module unfiltered.
        if (CheckStringUtil.isNotEmpty(statusCode)) {
            if (statusCode.equalsIgnoreCase("all")) {
                returnlist = reslutlist;
            }
            else {
                // 处理httpcode
                for (ModuleResult moduleResult : reslutlist) {
                    if (CheckStringUtil.isNotEmpty(moduleResult.getUrlMap())) {
                        Map<String, String> map = moduleResult.getUrlMap();
                        Map<String, String> returnMap = new HashMap<>();
                        if (!map.isEmpty()) {
                            boolean addFlag = false;
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                // Only URLs with a recorded value take part. For example, a:200,
                                // b:404 and c:null keep b under error and a under success, and c
                                // is dropped either way.
                                if (CheckStringUtil.isNotEmpty(entry.getValue())) {
                                    // A statusCode other than all, error or success matches
                                    // nothing, so the result is empty.
                                    if (statusCode.equalsIgnoreCase("error")) {// 错误
                                        if (!entry.getValue().equalsIgnoreCase("200")) {
                                            returnMap.put(entry.getKey(), entry.getValue());
                                            addFlag = true;
                                        }
                                    } else if (statusCode.equalsIgnoreCase("success")) {// 成功
                                        if (entry.getValue().equalsIgnoreCase("200")) {
                                            returnMap.put(entry.getKey(), entry.getValue());
                                            addFlag = true;
                                        }
                                    }
                                }
                            }
                            // Modules with no matching URL are left out. Kept ones are copied, so
                            // the original results keep their full URL maps.
                            if (addFlag) {
                                ModuleResult moduleResult_ = new ModuleResult();
                                moduleResult_.setModuleGuid(moduleResult.getModuleGuid());
                                moduleResult_.setModuleName(moduleResult.getModuleName());
                                moduleResult_.setUrlMap(returnMap);
                                returnlist.add(moduleResult_);
                            }
                        }
                    }
                }
            }
        }
        else {
            returnlist = reslutlist;
        }
        return returnlist;
    }

    /**
     * 获取所有一级模块及其对应的二级模块
     * @return
     */
    public List<Map<String, Object>> getLevel1AndLevel2ModuleName() {
        List<Map<String, Object>> resultList = new ArrayList<>();
        List<CheckFrameModule> moduleList = CheckFrameInfoUtil.getAllModule("", 2);
        for (CheckFrameModule module : moduleList) {
            String moduleGuid = module.getModuleGuid();
            // Guid length sets the level: 4 characters for first level and 8 for second level.
            if (moduleGuid.length() == 4) {
                Map<String, Object> map = new HashMap<>();
                map.put("moduleGuid", moduleGuid);
                map.put("moduleName", module.getModuleName());
                resultList.add(map);
            }
        }
        for (CheckFrameModule secondModule : moduleList) {
            if (secondModule.getModuleGuid().length() == 8) {
                for (Map<String, Object> item : resultList) {
                    // A second-level module joins each first-level module whose guid is its
                    // prefix. One with no such parent is dropped.
                    if (secondModule.getModuleGuid().startsWith(item.get("moduleGuid").toString())) {
                        Map<String, String> childMap = new HashMap<>();
                        childMap.put("moduleGuid", secondModule.getModuleGuid());
                        childMap.put("moduleName", secondModule.getModuleName());
                        // The children key is created on first use, so a first-level module
                        // without children has no children key at all.
                        if (item.get("children") == null) {
                            List<Map<String, String>> childList = new ArrayList<>();
                            item.put("children", childList);
                        }
                        @SuppressWarnings("unchecked")
                        List<Map<String, String>> list = (List<Map<String, String>>) item.get("children");
                        list.add(childMap);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 获取该应用中所有模块信息（树）
     * 
     * @param request
     * @param curVersion
     * @return
     */
    public List<CheckFrameModule> listAllModule(HttpServletRequest request, String curVersion) {
        // Passes the request and version straight to CheckFrameInfoUtil, as do the remaining
        // methods with their arguments.
        return CheckFrameInfoUtil.listAllModule(request, curVersion);
    }

    /**
     * 获取子模块信息集合
     * 
     * @param parentModuleCode 父模块code
     * @param baseOuGuid 基本信息单位guid
     * @param showType 显示类型
     * @param level 模块层级
     * @param request
     * @return
     */
    public List<CheckFrameModule> listModuleByCode(String parentModuleCode, String baseOuGuid, String showType,
            int level, HttpServletRequest request, String curVersion) {
        return CheckFrameInfoUtil.listModuleByCode(parentModuleCode, baseOuGuid, showType, level, request, curVersion);
    }

    /**
     * 获取模块信息
     * 
     * @param moduleCode
     * @param request
     * @return
     */
    public CheckFrameModule getModuleByCode(String moduleCode, HttpServletRequest request, String curVersion) {
        return CheckFrameInfoUtil.getModuleByCode(moduleCode, request, curVersion);
    }

    /**
     * 获取模块权限信息集合
     * 
     * @param moduleGuid
     * @param baseOuGuid
     * @return
     */
    public List<CheckFrameModuleRight> getModuleRightListByModuleGuid(String moduleGuid, String baseOuGuid) {
        return CheckFrameInfoUtil.getModuleRightListByModuleGuid(moduleGuid, baseOuGuid);
    }

    /**
     * 检测模块是否面向全部开放权限
     * 
     * @param moduleGuid
     * @param baseOuGuid
     * @return
     */
    public boolean checkModuleIsAllowToAll(String moduleGuid, String baseOuGuid) {
        return CheckFrameInfoUtil.checkModuleIsAllowToAll(moduleGuid, baseOuGuid);
    }

}
