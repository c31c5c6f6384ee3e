/*
 * Builds the navigation menu as a JSON array string and, along the way, the list of check types
 * used by the result tree. renderMenu loads the base module.json array and appends a component
 * menu. It then indexes the top-level menus by name, merges the extension file, and finally adds
 * rule-type submenus taken from XML rule files and from CheckRule methods. Merging works by
 * mutating the same JSONObject instances held in both the array and the name map, so children
 * appended through the map appear in the output. getMenuJson caches the rendered string, while
 * getCheckTypeList reads the static list rebuilt on every render.
 */
package com.quaralia.check.scanrule.menu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.service.ComponentService;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckMenuRender {

    /**
     * Directory under the web resource path that is scanned for rule XML files whose rules tag
     * declares type and ctype.
     */
    private static final String PROJECTRULEPATHPREFIX = "checkrules/";// 扫描工程rule文件路径

    /**
     * Base menu file. Each top-level entry must carry a name key, because renderMenu calls
     * toString on it.
     */
    private static final String MENUJSONPATH = "support/check/resources/json/module.json";

    /**
     * 菜单扩展文件
     */
    private static final String MENUJSONEXTPATH = "support/check/resources/json/module-ext.json";

    /**
     * Cached output of renderMenu, filled only by getMenuJson. It is never cleared here, so later
     * calls return the first rendering.
     */
    private static String menuJson;

    /**
     * Rebuilt from scratch at the start of each addRuleScanMenu. Each entry has name, type and url
     * keys, and type is the key used for duplicate checks.
     */
    private static List<Map<String, String>> checkTypeList = new ArrayList<Map<String, String>>();

    /**
     * Serializes calls to renderMenu; it is public, so other code can lock on it too.
     */
    public static Object lock = new Object();

    /**
     * 渲染菜单JSON
     * @return
     */
    @SuppressWarnings("unchecked")
    public static String renderMenu() {
        // A render reassigns checkTypeList and mutates freshly parsed JSON, so only one render
        // runs at a time.
        synchronized (lock) {
            // 获取菜单文件
            String json = CheckSysFileUtil.getContentFromProject(MENUJSONPATH);
            JSONArray menuArray = JSON.parseArray(json);
            // 添加950组件化检测
            add950Component(menuArray);
            // 扩展菜单 以一级菜单名称作为merge的key
            Map<String, JSONObject> menuObjMap = new HashMap<String, JSONObject>();
            // Keys are trimmed names. An entry with an empty name stays in the array but can never
            // be merged into.
            for (Object menu : menuArray) {
                JSONObject menuObj = (JSONObject) menu;
                if (CheckStringUtil.isNotEmpty(menuObj.get("name").toString())) {
                    menuObjMap.put(menuObj.get("name").toString().trim(), menuObj);
                }
            }
            // Extension menus go in before the rule menus, so a new top menu from the extension
            // file can also receive annotation submenus.
            addExtMenu(menuArray, menuObjMap);
            // 增加注解的菜单
            addRuleScanMenu(menuArray, menuObjMap);
            return JSON.toJSONString(menuArray);
        }
    }

    /**
     * 合并扩展菜单
     * @param menuArray
     * @param menuObjMap 菜单结构用于JSON合理
     */
    private static void addExtMenu(JSONArray menuArray, Map<String, JSONObject> menuObjMap) {
        // An empty extension content leaves the menu unchanged.
        String extjson = CheckSysFileUtil.getContentFromProject(MENUJSONEXTPATH);
        if (CheckStringUtil.isNotEmpty(extjson)) {
            // 扩展文件是一个数组
            JSONArray extMenuArr = JSONArray.parseArray(extjson);
            for (Object obj : extMenuArr) {
                JSONObject extMenuObj = (JSONObject) obj;
                // Matching is by exact name. On a match, the extension's children are appended to
                // the existing children array, which must already exist.
                if (menuObjMap.containsKey(extMenuObj.get("name").toString())) {
                    JSONObject menuObj = menuObjMap.get(extMenuObj.get("name").toString());
                    ((JSONArray) menuObj.get("children")).addAll((JSONArray) extMenuObj.get("children"));
                }
                else {
                    // Registering the new menu lets later extension entries and annotation menus
                    // with the same name merge into it instead of duplicating it.
                    menuObjMap.put(extMenuObj.get("name").toString(), extMenuObj);
                    menuArray.add(extMenuObj);
                }
            }
        }
    }

    /**
     * 添加整改检测菜单 内部的检测类型子菜单
     * @param menuArray JSON内容
     * @param menuObjMap 菜单HASH JSON对象
     */
    @SuppressWarnings("unchecked")
    private static void addRuleScanMenu(JSONArray menuArray, Map<String, JSONObject> menuObjMap) {
        checkTypeList = new ArrayList<Map<String, String>>();

        // XML-derived types are attached only under the 整改检测 top menu, and only when that menu
        // exists.
        if (CheckStringUtil.isNotEmpty(menuObjMap.get("整改检测"))) {
            JSONObject ruleMenu = menuObjMap.get("整改检测");
            JSONArray typeArray = (JSONArray) ruleMenu.get("children");
            for (Object o : typeArray) {
                JSONObject typeObj = (JSONObject) o;
                if (CheckStringUtil.isNotEmpty(typeObj.get("url"))) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", typeObj.getString("name"));// 检测类型名
                    String url = typeObj.get("url").toString();
                    // 检测类型 从URL截取
                    map.put("type", url.substring(url.indexOf("?type=") + 6, url.length()));
                    map.put("url", url);
                    checkTypeList.add(map);
                }
            }
            String projectRulePath = CheckSysFileUtil.getWebResourcePath(PROJECTRULEPATHPREFIX);
            if (CheckStringUtil.isNotEmpty(projectRulePath)) {
                List<File> xmls = CheckSysFileUtil.getFileListByDirectory(projectRulePath, "xml", null);
                for (File xml : xmls) {
                    Map<String, String> typeMap = getRuleType(xml.getPath());
                    // Rule files lacking either type or ctype are ignored. ctype becomes the menu
                    // label and type the query parameter.
                    if (CheckStringUtil.isNotEmpty(typeMap.get("type")) && CheckStringUtil.isNotEmpty(typeMap.get("ctype"))) {
                        // Requires that the base menu already produced at least one typed entry. A
                        // type already known from the JSON or from an earlier XML file is not
                        // added again.
                        if (CheckStringUtil.isNotEmpty(checkTypeList) && !containsType(typeMap.get("type"))) {
                            JSONObject typeObj = new JSONObject();
                            typeObj.put("name", typeMap.get("ctype"));
                            typeObj.put("url", "rectification/checkpage/rulescanning.html?type=" + typeMap.get("type"));
                            typeArray.add(typeObj);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", typeObj.getString("name"));
                            map.put("type", typeMap.get("type"));
                            map.put("url", typeObj.getString("url"));
                            checkTypeList.add(map);
                        }
                    }
                }
            }
        }

        // Annotated methods are grouped by first-level menu name into distinct checkType and
        // secondLevelMenu pairs.
        List<Method> loadRuleMethods = BeanContainer.getInstance().getLoadRuleMethods();
        Map<String, List<Map<String, String>>> map = new HashMap<String, List<Map<String, String>>>();
        for (Method method : loadRuleMethods) {
            CheckRule anno = method.getDeclaredAnnotation(CheckRule.class);
            // A list is created for every first-level name seen, even when no pair is added. A
            // method without a type therefore still makes that top menu exist, possibly with empty
            // children.
            if (CheckStringUtil.isEmpty(map.get(anno.firstLevelMenu()))) {
                map.put(anno.firstLevelMenu(), new ArrayList<Map<String, String>>());
            }
            if (CheckStringUtil.isNotEmpty(anno.checkType()) && CheckStringUtil.isNotEmpty(anno.secondLevelMenu())) {
                Map<String, String> subMap = new HashMap<String, String>();
                subMap.put("checkType", anno.checkType());
                subMap.put("checkTypeMenuName", anno.secondLevelMenu());
                // Map equality compares both keys, so two methods with the same type and label
                // give one entry. The same type under two labels gives two pairs, of which only
                // the first to pass containsType is rendered.
                if (!map.get(anno.firstLevelMenu()).contains(subMap)) {
                    // 新增二级菜单
                    map.get(anno.firstLevelMenu()).add(subMap);
                }
            }
        }
        // HashMap iteration order decides which top menu and pair win when the same checkType
        // appears more than once.
        for (Map.Entry<String, List<Map<String, String>>> entry : map.entrySet()) {
            JSONArray arr = null;
            // Existing menus, including ones added by the extension file or the component menu,
            // receive the new entries in their children array.
            if (CheckStringUtil.isNotEmpty(menuObjMap.get(entry.getKey()))) {
                JSONObject mObj = menuObjMap.get(entry.getKey());
                arr = (JSONArray) mObj.get("children");
            }
            else {
                // 现有菜单中没有该一级菜单，新建
                JSONObject newMenuObj = new JSONObject();
                // The new array is shared with the new menu object, so entries added below land in
                // the output.
                arr = new JSONArray();
                newMenuObj.put("name", entry.getKey());
                newMenuObj.put("children", arr);
                menuArray.add(newMenuObj);
            }
            List<Map<String, String>> typeList = entry.getValue();
            for (Map<String, String> tMap : typeList) {
                JSONObject typeObj = new JSONObject();
                typeObj.put("name", tMap.get("checkTypeMenuName"));
                typeObj.put("url", "rectification/checkpage/rulescanning.html?type=" + tMap.get("checkType"));
                // Types already listed from JSON, XML or an earlier annotation are skipped, which
                // keeps type unique within checkTypeList.
                if (!containsType(tMap.get("checkType"))) {
                    arr.add(typeObj);
                    Map<String, String> typemap = new HashMap<String, String>();
                    typemap.put("name", tMap.get("checkTypeMenuName"));
                    typemap.put("type", tMap.get("checkType"));
                    typemap.put("url", typeObj.get("url").toString());
                    checkTypeList.add(typemap);
                }
            }
        }
    }

    /**
     * 检测类型是否已在checkTypeList中
     * @param type 检测类型
     */
    private static boolean containsType(String type) {
        // Linear scan; type must not be null, because equals is called on it.
        return checkTypeList.stream().anyMatch(typeMap -> type.equals(typeMap.get("type")));
    }

    /**
     * 添加组件化检测到菜单
     * @param menuArray
     */
    @SuppressWarnings("unchecked")
    private static void add950Component(JSONArray menuArray) {
        // Each element is read as display name at index 0 and component name at index 1. Both go
        // into the URL.
        List<String[]> componentNames = new ComponentService().listComponentName();
        // No component menu is added when the service returns no components.
        if (CheckStringUtil.isNotEmpty(componentNames)) {
            JSONObject componentMenu = new JSONObject();
            componentMenu.put("name", "组件化检测");
            JSONArray componentChildArr = new JSONArray();
            for (String[] componentName : componentNames) {
                JSONObject jObj = new JSONObject();
                jObj.put("name", componentName[0]);
                jObj.put("url", "pages/componentlist.html?componentName=" + componentName[1] + "&componentCName="
                        + componentName[0]);
                componentChildArr.add(jObj);
            }
            componentMenu.put("children", componentChildArr);
            // The menu is added before the name map is built, so the extension file can extend it
            // by name.
            menuArray.add(componentMenu);
        }
    }

    /**
     * 读取规则文件中的检测类型
     * @param xml
     * @return
     */
    private static Map<String, String> getRuleType(String xml) {
        Map<String, String> map = new HashMap<String, String>();
        // Both keys are always returned, as empty strings when the path is empty or the attribute
        // is absent.
        String type = "";
        String ctype = "";
        if (CheckStringUtil.isNotEmpty(xml)) {
            // The attributes of the rules tag are scanned; if a name appears more than once, the
            // last value wins.
            CheckXMLNode node = new CheckReadXML(xml).getXMLNodeByTag("rules");
            List<CheckXMLNode> attrs = node.getAttribute();
            for (CheckXMLNode attr : attrs) {
                if ("type".equals(attr.getTagName())) {
                    type = attr.getTextValue();
                }
                if ("ctype".equals(attr.getTagName())) {
                    ctype = attr.getTextValue();
                }
            }
        }
        map.put("type", type);
        map.put("ctype", ctype);
        return map;
    }

    /**
     * 前台检测使用：二级菜单的Name、类型和地址，收集起来存放在list里面，用于检测结果窗口化的左侧树形菜单
     * 
     * @return
     */
    public static List<Map<String, String>> getCheckTypeList() {
        // An empty list triggers a render, which also rebuilds the list. menuJson is not set on
        // this path, so a later getMenuJson renders again and replaces the list.
        if (CheckStringUtil.isEmpty(checkTypeList)) {
            renderMenu();
        }
        return checkTypeList;
    }

    /**
     * 返回渲染最终的JSON String
     * @return
     */
    public static String getMenuJson() {
        // Rendered lazily once; the result is kept for all later calls.
        if (CheckStringUtil.isEmpty(menuJson)) {
            menuJson = renderMenu();
        }
        return menuJson;
    }

}
