/*
 * Resolves file paths and reads settings for the checks, choosing between two sources by the value
 * from RuleScanningService.PROJECT_PATH.get(). When that value is non-empty it is treated as a
 * project root, and files are read from its src/main/webapp and src/main/resources folders.
 * Otherwise paths are built on the deployed war path, and properties come from ResourceBundle.
 * Webapp-relative paths go through getWebAppFilePath before line matching of config files or XML
 * node lookup with CheckReadXML. checkValue applies the comparison picked by ExpressionEnum, and
 * the deprecated helpers delegate to it or to getConfigValue.
 */
package com.quaralia.check.util;

import com.quaralia.check.service.RuleScanningService;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * 基于文件的公共工具类
 */
public class CheckFileUtil {
    /**
     * Comment markers used by both line matchers: a trimmed line that starts with this text opens
     * a skipped block.
     */
    private static final String MUTILINECOMMENTSTART = "<!--";

    /**
     * A trimmed line ending with this text closes the block; the flag is cleared before that line
     * is tested, so the closing line itself is still compared.
     */
    private static final String MUTILINECOMMENTEND = "-->";

    /**
     * Trimmed lines starting with this text are skipped as properties-style comments, even when
     * outside a block.
     */
    private static final String SINGlELINECOMMENT = "#";

    /**
     * 比较枚举
     */
    public enum ExpressionEnum {
        // 等于
        EQ,
        // 大于
        GT,
        // 小于
        LT,
        // 大于等于
        GE,
        // 小于等于
        LE,
        // 包含
        CONTAIN,
        //不为空
        NOTBLANK,
        //为空
        BLANK
    }

    /**
     * 检测文件是否存在
     *
     * @param checkedpath
     *            路径
     * @return boolean
     */
    public static boolean checkFileExists(String checkedpath) {
        boolean isexist = false;
        // Forces a leading slash so the path can be appended to a base that carries no trailing
        // separator.
        if (!checkedpath.startsWith("/")) {
            checkedpath = "/" + checkedpath;
        }
        // The root is concatenated with no separator added, so it must end with one: "/proj/" +
        // "src/main/webapp" + "/a.jsp" gives "/proj/src/main/webapp/a.jsp".
        String prePath = RuleScanningService.PROJECT_PATH.get();
        String path = "";
        // 如果是扫描项目下的路径，直接通过真实路径检测
        if (CheckStringUtil.isNotEmpty(prePath)) {
            path = prePath + "src/main/webapp" + checkedpath;
            // Returns early, so in project mode the componentization lookup below is never
            // consulted.
            return CheckSysFileUtil.isExist(path, false);
        }
        path = getFilePath(checkedpath);
        if (CheckSysFileUtil.isExist(path, false)) {
            isexist = true;
        }

        // 存在组件化资源工具时，以其检测结果为准
        if (CheckReflectUtil.exist("com.quaralia.frame.componentization.EpResourceUtil")) {
            isexist = CheckEpResourceUtil.resourceExist(checkedpath);
        }

        return isexist;

    }

    /**
     * 获取项目路径
     * <p>
     * 功能说明： 获取当前项目整个路径
     * </p>
     *
     * @param partPath
     *            路径
     * @return 路径
     */
    public static String getFilePath(String partPath) {
        if (!partPath.startsWith("/")) {
            partPath = "/" + partPath;
        }
        // Joins the deployed war path with the slash-prefixed part, e.g. "a.jsp" becomes dpath +
        // "/a.jsp".
        String dpath = CheckClassPathUtil.getDeployWarPath();
        return dpath + partPath;
    }

    /**
     * 获取webapp路径
     *
     * @param filePath
     *            文件相对路径
     * @return String
     */
    public static String getWebAppFilePath(String filePath) {
        String path = "";
        String prePath = RuleScanningService.PROJECT_PATH.get();
        // Strips one leading slash because the project branch supplies its own slash after
        // "src/main/webapp"; e.g. "/WEB-INF/web.xml" becomes prePath +
        // "src/main/webapp/WEB-INF/web.xml", while getFilePath adds the slash back in deployed
        // mode.
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1, filePath.length());
        }
        if (CheckStringUtil.isNotEmpty(prePath)) {
            path = prePath + "src/main/webapp/" + filePath;
        }
        else {
            path = getFilePath(filePath);
        }
        return path;
    }

    /**
     * 获取配置文件配置
     *
     * @param configname
     * @return String
     */
    public static String getConfigValue(String configname) {
        // Uses the bundle named "epointframe" as the default file.
        return getConfigValue("epointframe", configname);
    }

    /**
     * Reports whether the key is defined, reading fileName + ".properties" under the project's
     * resources folder in project mode, or the classpath bundle otherwise; any exception, such as
     * a missing file or bundle, silently yields false.
     */
    public static boolean checkConfigIsExist(String fileName, String configname) {
        boolean isExist = false;
        String prePath = RuleScanningService.PROJECT_PATH.get();
        if (CheckStringUtil.isNotEmpty(prePath)) {
            prePath += "src/main/resources/";
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(prePath + fileName + ".properties")) {
                props.load(in);
                if (props.containsKey(configname)) {
                    isExist = true;
                }
            }
            catch (Exception e) {
            }
        }
        else {
            try {
                ResourceBundle resBundle = ResourceBundle.getBundle(fileName);
                if (resBundle.containsKey(configname)) {
                    isExist = true;
                }
            }
            catch (Exception e) {
            }
        }
        return isExist;
    }

    /**
     * Returns the trimmed value, or "" when the key is absent or loading fails, so the result is
     * never null; in project mode a failure prints its stack trace, while in bundle mode it is
     * swallowed.
     */
    public static String getConfigValue(String fileName, String configname) {
        String result = "";
        String prePath = RuleScanningService.PROJECT_PATH.get();
        if (CheckStringUtil.isNotEmpty(prePath)) {
            prePath += "src/main/resources/";
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(prePath + fileName + ".properties")) {
                props.load(in);
                if (props.containsKey(configname)) {
                    result = props.getProperty(configname);
                    if (CheckStringUtil.isNotEmpty(result)) {
                        result = result.trim();
                    }

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                ResourceBundle resBundle = ResourceBundle.getBundle(fileName);
                if (resBundle.containsKey(configname)) {
                    result = resBundle.getString(configname);
                    if (CheckStringUtil.isNotEmpty(result)) {
                        result = result.trim();
                    }
                }
            }
            catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 比较Webconfig文件中是否有相关特征节点配置
     *
     * @param configPath
     *            配置文件路径(相对webapp路径)
     * @param partConfigContent
     *            特征配置
     * @return boolean
     */
    public static boolean checkConfigHasPartConfig(String configPath, String partConfigContent) {
        // Every line of partConfigContent must equal some trimmed, uncommented line of the file;
        // the method returns false at the first feature line that finds no match, and true only if
        // all match.
        boolean isMatch = false;
        boolean isComment = false;
        List<String> configLineList = CheckSysFileUtil.getContentFromSystemByLine(getWebAppFilePath(configPath));
        // Feature lines are not trimmed, so they must be written without surrounding whitespace to
        // equal the trimmed file lines.
        String[] partConfigContentArr = partConfigContent.split("\n");
        for (String partConfigLine : partConfigContentArr) {
            isMatch = false;
            for (String configLine : configLineList) {
                String line = configLine.trim();
                // A one-line "<!-- ... -->" sets and clears the flag in the same pass, so it is
                // still compared like ordinary text.
                if (line.startsWith(MUTILINECOMMENTSTART)) {
                    isComment = true;
                }
                if (line.endsWith(MUTILINECOMMENTEND)) {
                    isComment = false;
                }
                if (!isComment && !line.startsWith(SINGlELINECOMMENT) && partConfigLine.equals(line)) {
                    isMatch = true;
                    break;
                }
            }
            if (!isMatch) {
                return isMatch;
            }
        }
        return isMatch;
    }

    /**
     * 比较Webconfig文件中是否可能有相关特征节点配置
     *
     * @param configPath
     *            配置文件路径(相对webapp路径)
     * @param featureConfig
     *            特征配置
     * @return boolean
     */
    public static boolean checkConfigProbablyHasPartConfig(String configPath, String featureConfig) {
        // Unlike the exact matcher, this succeeds as soon as any uncommented trimmed line contains
        // featureConfig as a substring, using the same comment-tracking rules.
        boolean isMatch = false;
        boolean isComment = false;
        List<String> configLineList = CheckSysFileUtil.getContentFromSystemByLine(getWebAppFilePath(configPath));
        for (String configLine : configLineList) {
            isMatch = false;
            String line = configLine.trim();
            if (line.startsWith(MUTILINECOMMENTSTART)) {
                isComment = true;
            }
            if (line.endsWith(MUTILINECOMMENTEND)) {
                isComment = false;
            }
            if (!isComment && !line.startsWith(SINGlELINECOMMENT) && line.indexOf(featureConfig) != -1) {
                isMatch = true;
                break;
            }
        }
        return isMatch;
    }

    /**
     * 配置文件和模板比较
     *
     * @param fileName
     * @param configname
     * @return boolean
     */
    public static boolean checkConfigCompareWithTemplate(String fileName, String configname) {
        // getConfigValue never returns null, so this branch is always taken; a key missing from
        // "epointtemplate" compares "" against the value from CheckClassPathUtil.getConfigValue.
        if (getConfigValue("epointtemplate", configname) != null) {
            return getConfigValue("epointtemplate", configname)
                    .equals(CheckClassPathUtil.getConfigValue(fileName, configname));
        }
        return false;
    }

    /**
     * 获取web.xml配置文件节点配置值
     *
     * @param tagName
     *            待检测的标签
     * @param identifyTag
     *            唯一标识标签
     * @param identifyValue
     *            唯一标识Value
     * @param checkTagName
     *            待检测标签
     * @return String
     */
    public static String getWebXmlConfigNodeValue(String tagName, String identifyTag, String identifyValue,
            String checkTagName) {
        // Fixes the XML file to WEB-INF/web.xml relative to the webapp folder.
        return getXmlConfigNodeValue("WEB-INF/web.xml", tagName, identifyTag, identifyValue, checkTagName);
    }

    /**
     * 获取XML配置文件节点配置值
     *
     * @param xmlPath
     *            xml相对webapp目录下的路径
     * @param tagName
     *            待检测的标签
     * @param identifyTag
     *            唯一标识标签
     * @param identifyValue
     *            唯一标识Value
     * @param checkTagName
     *            待检测标签
     * @return String
     */
    public static String getXmlConfigNodeValue(String xmlPath, String tagName, String identifyTag, String identifyValue,
            String checkTagName) {
        CheckXMLNode checkNode = null;
        CheckReadXML xml = new CheckReadXML(getWebAppFilePath(xmlPath));
        // Each element named tagName is examined in document order, and the first one that yields
        // a checkTagName value wins; "" is returned when none does.
        List<CheckXMLNode> nodeList = xml.getXMLNodeListByTag(tagName);
        if (CheckStringUtil.isNotEmpty(nodeList)) {
            for (CheckXMLNode node : nodeList) {
                // With both identifiers given, a node is selected when one of its attributes or
                // direct children is named identifyTag with text identifyValue. For example,
                // tagName "context-param", identifyTag "param-name", identifyValue "x" and
                // checkTagName "param-value" return that param's value.
                if (CheckStringUtil.isNotEmpty(identifyTag) && CheckStringUtil.isNotEmpty(identifyValue)) {
                    identifyTag = identifyTag.trim();
                    identifyValue = identifyValue.trim();
                    List<CheckXMLNode> attrList = node.getAttribute();
                    for (CheckXMLNode attr : attrList) {
                        if (identifyTag.equals(attr.getTagName()) && identifyValue.equals(attr.getTextValue())) {
                            checkNode = node;
                            break;
                        }
                    }
                    if (checkNode == null && CheckStringUtil.isNotEmpty(node.getChildren())) {
                        Iterator<CheckXMLNode> iterator = node.getChildren().iterator();
                        while (iterator.hasNext()) {
                            CheckXMLNode cNode = iterator.next();
                            if (identifyTag.equals(cNode.getTagName()) && identifyValue.equals(cNode.getTextValue())) {
                                checkNode = node;
                                break;
                            }
                        }
                    }

                    if (checkNode != null) {
                        // Children are searched before attributes, so a child named checkTagName
                        // takes precedence over an attribute of the same name.
                        for (CheckXMLNode subNode : checkNode.getChildren()) {
                            if (checkTagName.equals(subNode.getTagName())) {
                                return subNode.getTextValue();
                            }
                        }

                        for (CheckXMLNode nAttr : checkNode.getAttribute()) {
                            if (checkTagName.equals(nAttr.getTagName())) {
                                return nAttr.getTextValue();
                            }
                        }
                    }
                }
                else {
                    // Without identifiers, the first node having a child or attribute named
                    // checkTagName supplies the result.
                    for (CheckXMLNode snode : node.getChildren()) {
                        if (checkTagName.equals(snode.getTagName())) {
                            return snode.getTextValue();
                        }
                    }
                    for (CheckXMLNode att : node.getAttribute()) {
                        if (checkTagName.equals(att.getTagName())) {
                            return att.getTextValue();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 检测字符串是否不为空
     *
     * @param value
     * @return boolean
     */
    public static boolean checkValue(String value) {
        // NOTBLANK ignores the second argument, so the "0" here has no effect on the result.
        return checkValue(value, "0", ExpressionEnum.NOTBLANK);
    }

    /**
     * 比较字符串是否相等
     *
     * @param comparedValue
     *            原值
     * @param compareValue
     *            比较值
     * @return boolean
     */
    public static boolean checkValue(String comparedValue, String compareValue) {
        return checkValue(comparedValue, compareValue, ExpressionEnum.EQ);
    }

    /**
     * Ordered comparisons parse both sides as integers, so "10" GT "9" is true; non-numeric or
     * null text throws NumberFormatException. EQ and CONTAIN call methods on comparedValue, so it
     * must not be null for them, and a null exp matches no branch and returns false.
     */
    public static boolean checkValue(String comparedValue, String compareValue, ExpressionEnum exp) {
        if (ExpressionEnum.EQ.equals(exp)) {
            return comparedValue.equals(compareValue);
        }
        else if (ExpressionEnum.GT.equals(exp)) {
            return Integer.parseInt(comparedValue) > Integer.parseInt(compareValue);
        }
        else if (ExpressionEnum.LT.equals(exp)) {
            return Integer.parseInt(comparedValue) < Integer.parseInt(compareValue);
        }
        else if (ExpressionEnum.GE.equals(exp)) {
            return Integer.parseInt(comparedValue) >= Integer.parseInt(compareValue);
        }
        else if (ExpressionEnum.LE.equals(exp)) {
            return Integer.parseInt(comparedValue) <= Integer.parseInt(compareValue);
        }
        else if (ExpressionEnum.CONTAIN.equals(exp)) {
            return comparedValue.indexOf(compareValue) != -1;
        }
        else if (ExpressionEnum.NOTBLANK.equals(exp)) {
            return CheckStringUtil.isNotEmpty(comparedValue);
        }
        else if (ExpressionEnum.BLANK.equals(exp)) {
            return CheckStringUtil.isEmpty(comparedValue);
        }
        return false;
    }

    /**
     * 配置是否开启
     *
     * @param fileName
     * @param configname
     *            配置内容
     * @return boolean
     */
    @Deprecated
    public static boolean checkConfigIsOpen(String fileName, String configname) {
        Boolean res = false;
        String configValue = getConfigValue(fileName, configname);
        // Only "true" in any case or exactly "1" count as open; "yes" or " 1" are false, though
        // values are already trimmed by getConfigValue.
        if ("true".equalsIgnoreCase(configValue) || "1".equals(configValue)) {
            res = true;
        }
        return res;
    }

    /**
     * 配置文件是否不为空
     *
     * @param fileName
     * @param configname
     * @return boolean
     */
    @Deprecated
    public static boolean checkConfigIsNotEmpty(String fileName, String configname) {
        // Non-empty means the key exists with some non-blank value as judged by CheckStringUtil.
        return CheckStringUtil.isNotEmpty(getConfigValue(fileName, configname));
    }

    /**
     * 配置是否是设定的值
     *
     * @param fileName
     * @param configname
     * @param configvalue
     *            配置文件待判断的配置值
     * @return boolean
     */
    @Deprecated
    public static boolean checkConfigHasValue(String fileName, String configname, String configvalue) {
        if (getConfigValue(fileName, configname) != null) {
            // Substring test on the stored value; an empty configvalue matches any existing value
            // because indexOf("") is 0.
            return getConfigValue(fileName, configname).indexOf(configvalue) != -1;
        }
        return false;
    }

    /**
     * 等于
     *
     * @param comparedValue
     * @param compareValue
     * @return boolean
     */
    @Deprecated
    public static boolean checkValueEQ(String comparedValue, String compareValue) {
        // Same as the two-argument checkValue: exact, case-sensitive string equality.
        return checkValue(comparedValue, compareValue, ExpressionEnum.EQ);
    }

    /**
     * 小于
     *
     * @param comparedValue
     * @param compareValue
     * @return boolean
     */
    @Deprecated
    public static boolean checkValueLT(String comparedValue, String compareValue) {
        // Integer comparison: "5" LT "12" is true, and non-integer text throws.
        return checkValue(comparedValue, compareValue, ExpressionEnum.LT);
    }

    /**
     * 大于
     *
     * @param comparedValue
     * @param compareValue
     * @return boolean
     */
    @Deprecated
    public static boolean checkValueGT(String comparedValue, String compareValue) {
        // Integer comparison: "12" GT "5" is true, and non-integer text throws.
        return checkValue(comparedValue, compareValue, ExpressionEnum.GT);
    }

    /**
     * 包含
     *
     * @param comparedValue
     * @param compareValue
     * @return boolean
     */
    @Deprecated
    public static boolean checkValueContain(String comparedValue, String compareValue) {
        // Substring test: "abcd" contains "bc" is true.
        return checkValue(comparedValue, compareValue, ExpressionEnum.CONTAIN);
    }

}
