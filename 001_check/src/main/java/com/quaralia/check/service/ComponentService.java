/*
 * Fronts the framework's component script class, which is found by name and driven by reflection,
 * so the checker compiles without it. Every method except checkComponentIndex and doUpdateIndex
 * builds a new instance through getObjByClassName. Each of those then calls the framework method
 * of the same name with the given arguments and casts the result to a String or a list of String
 * arrays. The remaining two pass their work to SqlindexService instead. Only listComponentName
 * checks first that the class exists.
 */
package com.quaralia.check.service;

import com.quaralia.check.model.IndexCompareInfo;
import com.quaralia.check.model.IndexInfo;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件service类
 */
public class ComponentService {

    /**
     * Fully qualified name of the framework class; each method below makes a new instance of it.
     */
    private static final String COMPONENTS_CLASS = "com.quaralia.frame.componentization.InitialComponentScript";

    /**
     * 列出所有已存在组件
     * 
     * @return
     */
    public List<String[]> listComponentName() {
        // When the class is absent, an empty list is returned instead of failing. The other
        // methods have no such guard.
        if (CheckReflectUtil.exist(COMPONENTS_CLASS)) {
            return (List<String[]>) CheckReflectUtil.invokeMethodWithObj(
                    CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "listComponentName");
        }
        else {
            return new ArrayList<String[]>();
        }
    }

    /**
     * 列出脚本详情
     * 
     * @param componentName
     * @return
     */
    public List<String[]> listComponentScriptDetail(String componentName) {
        // The parameter types are given along with the arguments, so the one-String-parameter
        // method is the one looked up.
        return (List<String[]>) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "listComponentScriptDetail",
                new Object[] { componentName }, new Class[] { String.class });
    }

    /**
     * 获取脚本
     * 
     * @param componentName
     *            组件名称
     * @param version
     *            版本号
     * @return 脚本内容
     */
    public String getComponentScript(String componentName, String version) {
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "getComponentScript",
                new Object[] { componentName, version }, new Class[] { String.class, String.class });
    }

    /**
     * 获取脚本描述
     * 
     * @param componentName
     *            组件名称
     * @param version
     *            版本号
     * @return 脚本描述
     */
    public String getComponentScriptDescription(String componentName, String version) {
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "getComponentScriptDescription",
                new Object[] { componentName, version }, new Class[] { String.class, String.class });
    }

    /**
     * 执行组件更新脚本方法
     * 
     * @param componentName
     *            组件名称
     * @param version
     *            版本号
     * @return 执行结果
     */
    public String doUpdate(String componentName, String version) {
        // Returns the framework's doUpdate result string without changing it.
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "doUpdate",
                new Object[] { componentName, version }, new Class[] { String.class, String.class });
    }

    /**
     * 检查脚本配套索引
     * 
     * @param componentName
     * @return
     */
    public Map<String, Object> checkComponentIndex(String componentName) {
        // LinkedHashMap keeps the two result keys in the order they are put.
        Map<String, Object> indexmap = new LinkedHashMap<String, Object>();
        Map<String, List<IndexInfo>> tableIndexMap = new LinkedHashMap<String, List<IndexInfo>>();
        Map<String, IndexCompareInfo> tableCompareMap = new LinkedHashMap<String, IndexCompareInfo>();
        // Each of these outer maps ends up with a single entry keyed by componentName.
        // ConcurrentHashMap rejects null keys, so componentName must not be null.
        Map<String, Map<String, List<IndexInfo>>> indexTypeList = new ConcurrentHashMap<String, Map<String, List<IndexInfo>>>();
        Map<String, Map<String, IndexCompareInfo>> indexCompareList = new ConcurrentHashMap<String, Map<String, IndexCompareInfo>>();
        // The index script comes from the framework, is passed through
        // CheckSysFileUtil.getContentByLine and goes with the two maps to
        // SqlindexService.getIndexInfo. With an empty or null script, the maps stay empty but are
        // still returned under the component name.
        String componentIndex = getComponentIndex(componentName);
        if (CheckStringUtil.isNotEmpty(componentIndex)) {
            SqlindexService sqlindexService = new SqlindexService();
            sqlindexService.getIndexInfo(CheckSysFileUtil.getContentByLine(componentIndex), tableIndexMap,
                    tableCompareMap);
        }
        indexTypeList.put(componentName, tableIndexMap);
        indexCompareList.put(componentName, tableCompareMap);
        // Result shape: "indextypelist" maps componentName to a String-keyed map of IndexInfo
        // lists, and "indexcomparelist" maps componentName to a String-keyed map of
        // IndexCompareInfo.
        indexmap.put("indextypelist", indexTypeList);
        indexmap.put("indexcomparelist", indexCompareList);
        return indexmap;
    }

    public String getComponentIndex(String componentName) {
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "getComponentIndex",
                new Object[] { componentName }, new Class[] { String.class });
    }

    public String doUpdateIndex(String tableName) {
        SqlindexService sqlindexService = new SqlindexService();
        // Returns the "result" entry of updateSqlindex as text. The map must contain that key, or
        // toString fails on null.
        Map<String, Object> indexmap = sqlindexService.updateSqlindex(tableName);
        return indexmap.get("result").toString();
    }

    public List<String[]> listComponentDataDetail(String componentName) {
        // The data-script counterpart of listComponentScriptDetail, called the same way.
        return (List<String[]>) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "listComponentDataDetail",
                new Object[] { componentName }, new Class[] { String.class });
    }

    /**
     * 获取数据
     * 
     * @param componentName
     *            组件名称
     * @param version
     *            版本号
     * @return 数据脚本内容
     */
    public String getComponentData(String componentName, String version) {
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "getComponentData",
                new Object[] { componentName, version }, new Class[] { String.class, String.class });
    }

    /**
     * 获取数据描述
     * 
     * @param componentName
     *            组件名称
     * @param version
     *            版本号
     * @return 数据描述
     */
    public String getComponentDataDescription(String componentName, String version) {
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "getComponentDataDescription",
                new Object[] { componentName, version }, new Class[] { String.class, String.class });
    }

    /**
     * 执行组件更新数据方法
     * 
     * @param componentName
     *            组件名称
     * @param version
     *            版本号
     * @return 执行结果
     */
    public String doUpdateData(String componentName, String version) {
        // The data counterpart of doUpdate, called the same way with component name and version.
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(
                CheckReflectUtil.getObjByClassName(COMPONENTS_CLASS), "doUpdateData",
                new Object[] { componentName, version }, new Class[] { String.class, String.class });
    }
}
