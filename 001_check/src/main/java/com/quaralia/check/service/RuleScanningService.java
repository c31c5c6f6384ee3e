/*
 * Builds the rule-scan result for one first-level category by combining two kinds of rules: rules
 * listed in a rules.xml, compiled from per-rule drl files and fired in a new Drools session, and
 * methods carrying @CheckRule, invoked by reflection. The XML and drl files are read from the
 * running server's checkrules folder when present there, otherwise from the path bundled in the
 * project. Failures from both scans are read from the static RulesCheckInfo.resultInfos map, which
 * each render clears first and then copies onto the RuleInfoModel entries. checkRuleApi repeats
 * the render for every category against a given project path, held in the PROJECT_PATH
 * thread-local for the duration of the call.
 */
package com.quaralia.check.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.drools.KieUtils;
import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.mvc.bean.RuleInfoModel;
import com.quaralia.check.mvc.bean.RuleScanModel;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.scanrule.menu.CheckMenuRender;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;
import com.quaralia.check.util.CheckVersionUtil;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;
import com.quaralia.check.xml.CheckXml2JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.KieRepository;
import org.kie.api.builder.Message;
import org.kie.api.runtime.KieContainer;
import org.kie.api.runtime.KieSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 规则扫描服务类
 */
public class RuleScanningService {
    private static final Logger logger = LoggerFactory.getLogger(RuleScanningService.class);

    /**
     * 工程内规则xml存放路径前缀
     */
    private static final String CHECKRULEPATHPREFIX = "support/check/resources/rectification/checkrules/";
    /**
     * 运行服务器规则xml存放路径前缀
     */
    private static final String PROJECTRULEPATHPREFIX = "checkrules/";

    /** 工程路径存储 */
    public static ThreadLocal<String> PROJECT_PATH = new ThreadLocal<>();

    /**
     * 所有规则对象
     */
    public Map<String, Map<String, List<Method>>> ruleMethodsMap;

    public RuleScanningService() {
    }

    /**
     * 规则扫描
     * 
     * @param request
     * @return
     */
    public RuleScanModel getRuleScanningInfo(HttpServletRequest request) {
        // Both parameters come straight from the request; a missing or empty type returns null
        // without any scan.
        String type = request.getParameter("type");
        String subtype = request.getParameter("subType");
        if (CheckStringUtil.isEmpty(type)) {
            return null;
        }
        return renderRuleScanModel(type, subtype);
    }

    /**
     * 渲染规则扫描model
     * 
     * @param type
     *            一级分类
     * @param subtype
     *            二级分类
     * @return
     */
    public RuleScanModel renderRuleScanModel(String type, String subtype) {
        // Checked before type is concatenated into any file path below, so a value such as "../x"
        // never reaches the file reads.
        if (!isRuleTypeFolder(type)) {
            return null;
        }
        RuleScanModel model = new RuleScanModel();
        List<RuleInfoModel> ruleInfoModelList = new ArrayList<RuleInfoModel>();
        String xml = "";
        // The results map is static and shared, so it must be cleared before this scan; otherwise
        // earlier failures whose ids match these rules would be copied onto them by
        // updateRuleInfo.
        RulesCheckInfo.resetResultInfos();// 清空规则扫描结果

        // drl规则
        // 1.获取运行服务器指定的检查规则文件夹是否存在，如果存在则用指定文件夹下的内容
        String framerulesPath = CheckSysFileUtil.getWebResourcePath(PROJECTRULEPATHPREFIX);
        // 2.如果该路径不存在xml文件，则从工程内路径拿
        if (CheckStringUtil.isNotEmpty(framerulesPath)
                && CheckSysFileUtil.isExist(framerulesPath + type + "/rules.xml", false)) {
            // The server copy takes precedence: with server path P and type "db", P +
            // "db/rules.xml" is read if it exists.
            xml = CheckSysFileUtil.getContentFromSystemByReader(framerulesPath + type + "/rules.xml");
        }
        else {
            // Fallback to the copy bundled with the project, under the same type subfolder.
            xml = CheckSysFileUtil.getContentFromProject(CHECKRULEPATHPREFIX + type + "/rules.xml");
        }
        // Null when the XML is empty or lacks the rules/rule array; with a subtype, only entries
        // whose check_type equals it are kept.
        List<RuleInfoModel> xmlRuleInfoList = getXmlRuleInfoModel(xml, subtype);
        // 扫描drl规则
        if (CheckStringUtil.isNotEmpty(xmlRuleInfoList)) {
            // drl规则
            scanDrlRules(type, xmlRuleInfoList);
            // Must run after scanDrlRules, because it reads the failures recorded while the
            // compiled rules fired.
            updateRuleInfo(xmlRuleInfoList);
            ruleInfoModelList.addAll(xmlRuleInfoList);
            // 获取xml中的版本模型
            model.setRuleVersion(getRuleVersion(xml));
        }

        // 代码规则
        // 1.加载工程下所有规则注解方法
        ruleMethodsMap = loadRuleMethodsMap();
        // 2.获取代码规则的规则名信息
        Map<String, RuleInfoModel> codeRuleInfoModelMap = getCodeRuleInfoModel(type, subtype);
        // Code rules are scanned only when some annotated method matched the type and subtype.
        if (CheckStringUtil.isNotEmpty(codeRuleInfoModelMap)) {
            // 扫描代码规则
            scanCodeRules(type, codeRuleInfoModelMap);
        }
        // Code-rule entries are added whether or not they were scanned; methods returning true
        // leave their entry untouched.
        ruleInfoModelList.addAll(new ArrayList<>(codeRuleInfoModelMap.values()));

        // 设置规则列表信息
        model.setRuleInfoModelList(ruleInfoModelList);
        // 设置版本信息
        model.setCheckVersion(getCheckVersion());
        return model;
    }

    /**
     * 判断一级分类是否为规则目录下的子目录
     * 
     * @param type
     *            一级分类
     * @return
     */
    private static boolean isRuleTypeFolder(String type) {
        if (CheckStringUtil.isEmpty(type)) {
            return false;
        }
        try {
            // Both paths are normalized so that "." and ".." segments are resolved before the
            // containment test.
            Path base = Paths.get(CHECKRULEPATHPREFIX).normalize();
            Path target = base.resolve(type).normalize();
            // With base B, type "a/../b" gives B/b and is accepted; "../x" leaves B and is
            // rejected; "." normalizes to B itself and is rejected; an absolute type resolves to
            // itself and fails startsWith.
            return target.startsWith(base) && !target.equals(base);
        }
        catch (InvalidPathException e) {
            // Characters the platform cannot use in a path make Paths throw; such a type is
            // treated as not being a rule folder.
            return false;
        }
    }

    /**
     * 代码规则扫描
     * 
     * @param type
     * @param codeRuleInfoModelMap
     */
    public void scanCodeRules(String type, Map<String, RuleInfoModel> codeRuleInfoModelMap) {
        // 3.执行项目所有注解方法并转换结果返回
        if (CheckStringUtil.isNotEmpty(ruleMethodsMap.get(type))) {
            // Inner keys are third-level menu names, values the annotated methods grouped under
            // them by loadRuleMethodsMap.
            Map<String, List<Method>> map = ruleMethodsMap.get(type);
            // 每个三级菜单
            for (Entry<String, List<Method>> entry : map.entrySet()) {
                // 每个方法
                for (Method method : entry.getValue()) {
                    try {
                        CheckRule anno = method.getDeclaredAnnotation(CheckRule.class);
                        // Each call gets a fresh instance made through the declaring class's
                        // no-argument constructor; rule methods take no arguments.
                        Object back = method.invoke(method.getDeclaringClass().newInstance());
                        // Methods whose checkId was filtered out by subtype still run, but their
                        // result is discarded here.
                        RuleInfoModel codeRuleInfoModel = codeRuleInfoModelMap.get(anno.checkId());
                        if (codeRuleInfoModel != null) {
                            // 代码规则扫描的异常信息
                            if (RulesCheckInfo.resultInfos != null && CheckStringUtil
                                    .isNotEmpty(RulesCheckInfo.resultInfos.get(anno.checkId()))) {
                                // An error recorded under this checkId during the call is copied
                                // first, so a String returned by the method overwrites it below.
                                codeRuleInfoModel.setCheckError(RulesCheckInfo.resultInfos.get(anno.checkId()));
                            }
                            // 只有返回类型是布尔类型且返回true才继续
                            if (back instanceof Boolean) {
                                if ((Boolean) back) {
                                    continue;
                                }
                            }
                            codeRuleInfoModel.setIsPass(false);
                            // A String return is taken as the failure message shown for the rule.
                            if (back instanceof String) {
                                codeRuleInfoModel.setCheckError(back.toString());
                            }
                        }
                    }
                    catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                            | InstantiationException e) {
                        // Reflection failures, including exceptions thrown inside the rule method
                        // (wrapped in InvocationTargetException), are logged and the loop moves
                        // on, leaving that rule's model as it was.
                        logger.error("反射执行" + method.getDeclaringClass() + "类@CheckRule注解方法【" + method.getName()
                                + "】出现问题, 问题：" + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * drl代码的规则扫描
     * 
     * @param type
     *            一级分类
     * @param ruleList
     *            规则列表
     */
    public void scanDrlRules(String type, List<RuleInfoModel> ruleList) {
        // Each call builds a fresh in-memory module from the drl files of this type's rules only.
        KieUtils.init();
        KieServices ks = KieUtils.getKieServices();
        KieRepository kr = KieUtils.getKieRepository();
        KieFileSystem kfs = ks.newKieFileSystem();
        KieBuilder kb = ks.newKieBuilder(kfs);

        // 根据规则列表写入规则kjar文件
        loadCheckDrl(kfs, type, ruleList);

        // 编译，成功后kieModule自动部署到KieRepository
        kb.buildAll();
        // A compile error in any drl aborts the whole render with the builder's messages.
        if (kb.getResults().hasMessages(Message.Level.ERROR)) {
            throw new RuntimeException("规则编译错误:\n" + kb.getResults().toString());
        }
        // A successful build deploys the module to the repository under its default release id,
        // which is why the container is looked up by that id.
        KieContainer kContainer = ks.newKieContainer(kr.getDefaultReleaseId());
        KieSession kieSession = kContainer.newKieSession();
        try {
            // No facts are inserted before firing.
            kieSession.fireAllRules();
        }
        finally {
            // The session and container are disposed even when firing throws.
            kieSession.dispose();
            kContainer.dispose();
        }
    }

    /**
     * 根据扫描结果更新规则信息
     * 
     * @param ruleInfoModelList
     */
    private void updateRuleInfo(List<RuleInfoModel> ruleInfoModelList) {
        // The comparison below ignores case, so a result key "c01" marks a rule with checkId "C01"
        // as failed.
        Map<String, String> scanResult = RulesCheckInfo.resultInfos;
        if (CheckStringUtil.isNotEmpty(scanResult) && ruleInfoModelList != null) {
            // 更新失败的规则信息
            for (Entry<String, String> entry : scanResult.entrySet()) {
                String key = entry.getKey();
                // Every result entry is compared with every rule, so all rules sharing a checkId
                // receive the same error.
                for (RuleInfoModel ruleInfo : ruleInfoModelList) {
                    if (key.equalsIgnoreCase(ruleInfo.getCheckId())) {
                        ruleInfo.setCheckError(entry.getValue());
                        ruleInfo.setIsPass(false);
                    }
                }
            }
        }
    }

    /**
     * Groups the methods BeanContainer has loaded by the annotation's checkType, then by
     * thirdLevelMenu; e.g. checkType "db" and menu "conn" put the method in map["db"]["conn"];
     * methods with an empty checkType are dropped. It is rebuilt on every render.
     */
    private static Map<String, Map<String, List<Method>>> loadRuleMethodsMap() {
        Map<String, Map<String, List<Method>>> map = new HashMap<>();
        List<Method> loadRuleMethods = BeanContainer.getInstance().getLoadRuleMethods();
        for (Method method : loadRuleMethods) {
            CheckRule anno = method.getDeclaredAnnotation(CheckRule.class);
            if (CheckStringUtil.isNotEmpty(anno.checkType())) {
                if (CheckStringUtil.isEmpty(map.get(anno.checkType()))) {
                    map.put(anno.checkType(), new HashMap<>());
                }
                Map<String, List<Method>> menuMethodsMap = map.get(anno.checkType());
                if (CheckStringUtil.isEmpty(menuMethodsMap.get(anno.thirdLevelMenu()))) {
                    menuMethodsMap.put(anno.thirdLevelMenu(), new ArrayList<>());
                }
                menuMethodsMap.get(anno.thirdLevelMenu()).add(method);
            }
        }
        return map;
    }

    /**
     * 获取代码规则的规则信息
     * 
     * @param type
     * @return
     */
    private Map<String, RuleInfoModel> getCodeRuleInfoModel(String type, String subType) {
        Map<String, RuleInfoModel> ruleInfoModelMap = new HashMap<>();
        if (CheckStringUtil.isNotEmpty(ruleMethodsMap.get(type))) {
            Map<String, List<Method>> map = ruleMethodsMap.get(type);
            for (Entry<String, List<Method>> entry : map.entrySet()) {
                // An empty subType selects every third-level menu of the type; otherwise only the
                // menu whose name equals it.
                if (CheckStringUtil.isEmpty(subType) || entry.getKey().equals(subType)) {
                    for (Method method : entry.getValue()) {
                        CheckRule rule = method.getDeclaredAnnotation(CheckRule.class);
                        RuleInfoModel model = new RuleInfoModel();
                        model.setCheckId(rule.checkId());
                        model.setCheckName(rule.checkName());
                        model.setCheckDetail(rule.checkDetail());
                        // The third-level menu becomes the model's check type, the same field the
                        // XML rules fill from check_type.
                        model.setCheckType(rule.thirdLevelMenu());
                        // Keyed by checkId, so a second method with the same checkId replaces the
                        // earlier model.
                        ruleInfoModelMap.put(rule.checkId(), model);
                    }
                }
            }
        }

        return ruleInfoModelMap;
    }

    /**
     * 获取xml的规则列表信息
     * 
     * @param xml
     * @param subType 根据类型区分
     * @return
     */
    private List<RuleInfoModel> getXmlRuleInfoModel(String xml, String subType) {
        List<RuleInfoModel> xmlRuleInfoModelList = new ArrayList<RuleInfoModel>();
        if (CheckStringUtil.isNotEmpty(xml)) {
            // xml转json
            String jsonstr = CheckXml2JsonUtil.xml2JSON(xml);
            // json转换成规则列表model
            JSONObject jsonobj = JSON.parseObject(jsonstr);
            // The converted JSON is expected in the form {"rules":{"rule":[...]}}; any other shape
            // returns null.
            Object rules = jsonobj.get("rules");
            if (rules instanceof JSONObject) {
                Object rule = ((JSONObject) rules).get("rule");
                if (rule instanceof JSONArray) {
                    for (Object obj : (JSONArray) rule) {
                        if (obj instanceof JSONObject) {
                            JSONObject ruleObj = (JSONObject) obj;
                            // A missing check_type becomes the string "null" through
                            // String.valueOf, so it matches no real subtype.
                            if (CheckStringUtil.isEmpty(subType)
                                    || subType.equals(String.valueOf(ruleObj.get("check_type")))) {
                                // 根据subtype过滤,配置检查的时候点三级菜单只加载该三级菜单的规则
                                RuleInfoModel infoModel = new RuleInfoModel();
                                // check_id, check_name and check_type are stored via
                                // String.valueOf, so a missing field becomes the text "null".
                                infoModel.setCheckId(String.valueOf(ruleObj.get("check_id")));
                                if (CheckStringUtil.isNotEmpty(ruleObj.get("check_detail"))) {
                                    String detail = String.valueOf(ruleObj.get("check_detail"));
                                    // A detail beginning with "http" is turned into an anchor
                                    // whose href and visible text are both the detail.
                                    if (detail.startsWith("http")) {
                                        detail = "<a href=\"" + detail + "\">" + detail + "</a>";
                                    }
                                    infoModel.setCheckDetail(detail);
                                }
                                infoModel.setCheckName(String.valueOf(ruleObj.get("check_name")));
                                infoModel.setCheckType(String.valueOf(ruleObj.get("check_type")));
                                xmlRuleInfoModelList.add(infoModel);
                            }
                        }
                    }
                }
                else {
                    // Returns null rather than an empty list when the rule element is not an
                    // array.
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }

        return xmlRuleInfoModelList;
    }

    /**
     * 加载drl文件内容
     * 
     * @param kfs
     * @param type
     * @param ruleList
     */
    private void loadCheckDrl(KieFileSystem kfs, String type, List<RuleInfoModel> ruleList) {
        // 需要检查的文件夹内容全部加载
        // 1.获取运行服务器指定的检查规则文件夹是否存在，如果存在则用指定文件夹下的内容
        String webrulesFolderPath = CheckSysFileUtil.getWebResourcePath(PROJECTRULEPATHPREFIX) + type;
        // Each rule's drl file is named type-checkId.drl, e.g. type "db" and checkId "C01" give
        // "db-C01.drl".
        for (RuleInfoModel rule : ruleList) {
            String drlName = type + "-" + rule.getCheckId() + ".drl";
            // 2.如果该路径不存在drl文件，则从工程内路径拿
            if (CheckSysFileUtil.isExist(webrulesFolderPath + "/" + drlName, false)) {
                // Written under src/main/resources/rules/ in the in-memory file system so the
                // builder compiles it as a rule resource.
                kfs.write("src/main/resources/rules/" + drlName,
                        CheckSysFileUtil.getContentFromSystemByReader(webrulesFolderPath + "/" + drlName));
            }
            else {
                String checkDrlContent = CheckSysFileUtil.getContentFromProject(CHECKRULEPATHPREFIX + type + "/" + drlName);
                // A rule with no drl content in either location contributes nothing to the build.
                if (CheckStringUtil.isNotEmpty(checkDrlContent)) {
                    kfs.write("src/main/resources/rules/" + drlName, checkDrlContent);
                }
            }
        }
    }

    /**
     *  规则检查接口
     *
     * @param path 项目路径
     * @param frameVersion 框架版本
     */
    public List<RuleInfoModel> checkRuleApi(String path, String frameVersion) {
        List<RuleInfoModel> ruleInfoList = new ArrayList<RuleInfoModel>();

        if (CheckStringUtil.isNotEmpty(path)) {
            // Guarantees a trailing slash so later concatenation of file names onto the path
            // yields valid paths.
            path = path.endsWith("/") ? path : path + "/";
        }
        // The path is set before the data source and jar info are loaded, and removed at the end,
        // also after an error, after which the data source and the application's jar info are
        // loaded again.
        PROJECT_PATH.set(path);
        try {
            CheckDBUtil.initDataSource();
            CheckJarInfoUtil.jarInfos = null;
            CheckJarInfoUtil.jarInfos = CheckJarInfoUtil.getAllJarInfo();
            CheckJarInfoUtil.checkProjectFrameVersion = frameVersion;

            List<Map<String, String>> ruleTypeList = CheckMenuRender.getCheckTypeList();
            for (Map<String, String> ruleType : ruleTypeList) {
                // A null subtype loads every rule of each category listed by the menu.
                ruleInfoList.addAll(renderRuleScanModel(ruleType.get("type"), null).getRuleInfoModelList());
            }
        }
        finally {
            PROJECT_PATH.remove();
            CheckJarInfoUtil.jarInfos = null;
            CheckJarInfoUtil.jarInfos = CheckJarInfoUtil.getAllJarInfo();
            CheckDBUtil.initDataSource();
        }
        return ruleInfoList;
    }

    /**
     * 获取当前检查工具的版本
     * 
     * @return
     */
    private String getCheckVersion() {
        return CheckVersionUtil.getCheckVersion();
    }

    /**
     * 获取框架规则配置文件中版本属性值
     * 
     * @param xml
     * @return
     */
    private String getRuleVersion(String xml) {
        if (CheckStringUtil.isNotEmpty(xml)) {
            // Reads the version attribute of the root rules element; null when the XML is empty or
            // the attribute is absent.
            CheckXMLNode node = new CheckReadXML(xml).getXMLNodeByTag("rules");
            List<CheckXMLNode> attrs = node.getAttribute();
            for (CheckXMLNode attr : attrs) {
                if ("version".equals(attr.getTagName())) {
                    return attr.getTextValue();
                }
            }
        }
        return null;
    }
}
