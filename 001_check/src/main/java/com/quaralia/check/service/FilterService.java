/*
 * Checks the servlet filters declared in the deployed web.xml against a reference list for the
 * framework version, reporting required filters that are missing and required filters declared out
 * of order. checkFilter resets the instance lists, fills filterClasses from web.xml, then fills
 * baseFilterClasses from a version XML taken from the local check/xml directory if that exists, or
 * else from project resources. comparelist then reads both lists and appends messages to lossinfos
 * and sequenceinfos. Every call replaces the lists of the previous call on the same instance.
 */
package com.quaralia.check.service;

import com.quaralia.check.factory.ReadXmlFactory;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckResourceUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class FilterService {
    /**
     * Reference filters in file order; each map holds filterclass, optional ("可选" when the
     * attribute is exactly "true", else "") and annotation ("" when absent).
     */
    public List<Map<String, String>> baseFilterClasses = new ArrayList<Map<String, String>>();

    private static Pattern VERSIONDETAILNAME_PATTERN = Pattern.compile("(\\d+\\.\\d+\\.\\d+)");// 第三级版本名

    private static Pattern VERSIONNAME_PATTERN = Pattern.compile("(\\d+\\.\\d+)");// 第二级版本名

    /**
     * Used when the version string yields no number, or when no older version file is found.
     */
    private String filename = "F9.3.3.xml";

    /**
     * filter-class texts from web.xml in document order; duplicates are kept.
     */
    public List<String> filterClasses = new ArrayList<String>();// 用户配置的filter

    private List<String> lossinfos = new ArrayList<String>();// 检测的错误信息

    private List<String> sequenceinfos = new ArrayList<String>();// 检测的order信息

    /**
     * The returned map always holds both filter lists and filtererror; lossinfos and sequenceinfos
     * are added only when at least one of them is non-empty.
     */
    public Map<String, Object> checkFilter(HttpServletRequest request) {

        Map<String, Object> filtetmap = new HashMap<String, Object>();
        // 得到框架的版本
        String version = CheckFrameService.getFrameVersion();
        // Must run before the readers, because they append to these lists rather than replace
        // them.
        initPara();// 初始化
        // 取得用户配置的
        readWebXML(CheckClassPathUtil.getDeployWarPath() + "WEB-INF/web.xml");
        // 读取对应版本的filter。先取本地xml/目录是否有xml配置文件。如果没有，就去取jar包里的xml目录
        String checkXmlPath = CheckClassPathUtil.getDeployWarPath() + "check/xml";
        // A local check/xml directory takes precedence over the bundled resources.
        if (CheckSysFileUtil.isExistFileDir(checkXmlPath, false)) {
            readVersionXML(version, CheckClassPathUtil.getDeployWarPath() + "check/xml");
        }
        else {
            readVersionXML(version, null);
        }
        // 进行比较
        comparelist();
        filtetmap.put("filterClasses", filterClasses);
        filtetmap.put("baseFilterClasses", baseFilterClasses);
        if (lossinfos.size() > 0 || sequenceinfos.size() > 0) {
            filtetmap.put("lossinfos", lossinfos);
            filtetmap.put("sequenceinfos", sequenceinfos);
            filtetmap.put("filtererror", true);
        }
        else {
            filtetmap.put("filtererror", false);
        }
        return filtetmap;
    }

    private void initPara() {
        lossinfos = new ArrayList<String>();
        sequenceinfos = new ArrayList<String>();
        baseFilterClasses = new ArrayList<Map<String, String>>();
        filterClasses = new ArrayList<String>();
    }

    /**
     * 解析对应版本的filter
     * 
     * @param version
     * @param xmlpath
     */
    private void readVersionXML(String version, String xmlpath) {

        String versionFileName = filename;
        String tempfilename = filename;
        // 没有取到版本号，直接返回
        if ("unknown".equals(version)) {

            return;
        }
        // 规则过滤，取到对应的版本信息
        Matcher matcherdetail = VERSIONDETAILNAME_PATTERN.matcher(version);
        String versionNum = "";
        if (matcherdetail.find() && matcherdetail.groupCount() > 0) {
            versionNum = matcherdetail.group(1);
            versionFileName = "F" + versionNum + ".xml";
        }
        // Falls back to two parts, e.g. "9.3" gives F9.3.xml; if neither pattern matches,
        // versionNum stays "" and the default file name is kept.
        if ("".equals(versionNum)) {
            Matcher matcher = VERSIONNAME_PATTERN.matcher(version);
            if (matcher.find() && matcher.groupCount() > 0) {
                versionNum = matcher.group(1);
                versionFileName = "F" + versionNum + ".xml";
            }
        }
        boolean isExist = false;
        // 本地存在，就取本地的，不存在，就取jar包的
        if (CheckStringUtil.isNotEmpty(xmlpath)) {
            File versionFile = CheckSysFileUtil.createFile(xmlpath + "/" + versionFileName);
            if (versionFile.exists()) {
                tempfilename = versionFileName;
                xmlpath = xmlpath + "/" + tempfilename;

            }
            else {
                // Keys are positive version differences in ascending order, so the first entry is
                // the nearest version below the requested one.
                Map<Integer, String> map = new TreeMap<Integer, String>((k1, k2) -> {
                    return k1.compareTo(k2);
                });
                List<File> xmlList = CheckSysFileUtil.getFileListByDirectory(xmlpath, "xml",
                        null);
                for (File xml : xmlList) {
                    // Strips the leading letter and ".xml", e.g. "F9.3.xml" gives "9.3".
                    String xmlVersion = xml.getName().substring(1, xml.getName().length() - 4);
                    addOrderMap(map, versionNum, xmlVersion);
                }
                // 遍历
                Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
                // With no older file in the map, tempfilename keeps the default name.
                if (iterator.hasNext()) {
                    Map.Entry<Integer, String> v = iterator.next();
                    tempfilename = "F" + v.getValue() + ".xml";
                }

                xmlpath = xmlpath + "/" + tempfilename;
            }
        }
        else {
            // In this branch xmlpath is set to the file content, not a path, and is handed to
            // ReadXmlFactory as such.
            String content = CheckSysFileUtil.getContentFromProject("support/check/resources/xml/" + versionFileName);

            if (CheckStringUtil.isNotEmpty(content)) {
                xmlpath = content;
            }
            else {
                Map<Integer, String> map = new TreeMap<Integer, String>((k1, k2) -> {
                    return k1.compareTo(k2);
                });
                List<String> xmlPathList = new CheckResourceUtil()
                        .getResourceFromCheck("support/check/resources/xml/");
                for (String xmlPath : xmlPathList) {
                    // Backslashes are normalised so the last "/" segment is the file name on any
                    // platform.
                    String[] pathArr = xmlPath.replace("\\", "/").split("/");
                    String xmlName = pathArr[pathArr.length - 1];
                    String xmlVersion = xmlName.substring(1, xmlName.length() - 4);
                    addOrderMap(map, versionNum, xmlVersion);

                }
                // 遍历
                Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<Integer, String> v = iterator.next();
                    tempfilename = "F" + v.getValue() + ".xml";
                }

                xmlpath = CheckSysFileUtil.getContentFromProject("support/check/resources/xml/" + tempfilename);
            }
        }
        CheckReadXML xml = ReadXmlFactory.getReadXml(xmlpath);
        List<CheckXMLNode> xmlNodes = xml.getXMLNodeListByTag("filter-class");
        Map<String, String> node = null;
        for (CheckXMLNode xmlNode : xmlNodes) {
            node = new HashMap<String, String>();
            List<CheckXMLNode> attrXmlNodes = xmlNode.getAttribute();// 获取所有的属性节点
            node.put("filterclass", xmlNode.getTextValue());
            node.put("optional", "");
            node.put("annotation", "");
            for (CheckXMLNode attrnode : attrXmlNodes) {
                // Only the exact value "true" marks a filter as optional.
                if ("optional".equals(attrnode.getTagName()) && "true".equals(attrnode.getTextValue())) {
                    node.put("optional", "可选");
                }
                if ("annotation".equals(attrnode.getTagName())) {
                    node.put("annotation", attrnode.getTextValue());
                }
            }
            baseFilterClasses.add(node);
        }

    }

    /**
     * 注意：由于整形版本范围有限，超过3段（9位）就会溢出。
     * 
     * @param map
     * @param versionNum
     * @param xmlVersion
     */
    private void addOrderMap(Map<Integer, String> map, String versionNum, String xmlVersion) {
        // 按 "." 分段，每段补足3位（9.10.0 为 009010000），段数少的补0段，然后前后相减
        String[] parts1 = versionNum.split("\\.");
        String[] parts2 = xmlVersion.split("\\.");
        String v1 = "";
        String v2 = "";
        // Each part is padded to three digits over the longer part count, e.g. "9.3.4" against
        // "9.3" gives 009003004 and 009003000, a difference of 4.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Missing or empty parts count as 0; an empty versionNum therefore gives all zeros, no
            // positive difference and an empty map.
            v1 += String.format("%03d", i < parts1.length && parts1[i].length() > 0 ? Integer.parseInt(parts1[i]) : 0);
            v2 += String.format("%03d", i < parts2.length && parts2[i].length() > 0 ? Integer.parseInt(parts2[i]) : 0);
        }
        // 相差的数值
        Integer versionDValue = Integer.parseInt(v1) - Integer.parseInt(v2);
        // Only files older than the requested version are kept; two files with the same difference
        // overwrite each other.
        if (versionDValue > 0) {
            // 直接覆盖
            map.put(versionDValue, xmlVersion);
        }
    }

    /**
     * 取web.xml 中filter配置
     * 
     * @param webxmlpath
     */
    private void readWebXML(String webxmlpath) {
        // Collects only filter-class children of filter elements.
        CheckReadXML xml = ReadXmlFactory.getReadXml(webxmlpath);
        List<CheckXMLNode> xmlNodes = xml.getXMLNodeListByTag("filter");
        for (CheckXMLNode xmlNode : xmlNodes) {
            List<CheckXMLNode> childXmlNodes = xmlNode.getChildren();
            for (CheckXMLNode childXmlNode : childXmlNodes) {
                if ("filter-class".equals(childXmlNode.getTagName())) {

                    filterClasses.add(childXmlNode.getTextValue());
                }
            }
        }

    }

    /**
     * 比较两个list
     */
    private void comparelist() {
        int index[] = new int[baseFilterClasses.size()];
        for (int i = 0; i < baseFilterClasses.size(); i++) {
            // 判断两个list中的元素是否一样
            String filterclass = baseFilterClasses.get(i).get("filterclass");
            // Exact, untrimmed match; a missing filter that is marked optional is not reported.
            int temp = filterClasses.indexOf(filterclass);
            if (temp == -1 && !"可选".equals(baseFilterClasses.get(i).get("optional"))) {// 没找到且不是可选的
                lossinfos.add(filterclass + "缺失");// 缺失filter
            }
            index[i] = -1;// 标志位
        }
        // 比较顺序
        List<String> orderlist = new ArrayList<String>();// 标准对应版本的filter
        List<String> choicelist = new ArrayList<String>();// 过滤之后的可选list
        List<String> userfilterlist = new ArrayList<String>();// 用户配置的filter
        List<String> filterlistTemp = new ArrayList<String>();
        for (int i = 0; i < baseFilterClasses.size(); i++) {
            // Required filters keep reference order in orderlist; optional ones go to choicelist
            // only to be excluded from the user list.
            if (!"可选".equals(baseFilterClasses.get(i).get("optional"))) {
                orderlist.add(baseFilterClasses.get(i).get("filterclass"));
            }
            else {
                choicelist.add(baseFilterClasses.get(i).get("filterclass"));
            }
        }

        for (int i = 0; i < filterClasses.size(); i++) {
            // The trimmed name is checked against optional filters, but the untrimmed name is
            // kept.
            if (!choicelist.contains(filterClasses.get(i).trim())) {
                userfilterlist.add(filterClasses.get(i));
            }
        }
        int j = 0;
        // 比较list的中required 的顺序。先判断哪个list长度更短，以此为依据
        if (orderlist.size() <= userfilterlist.size()) {
            j = orderlist.size();
        }
        else {
            j = userfilterlist.size();
        }
        int user = 0;
        // Tracks the user-list position of the previous required filter found; a required filter
        // absent from the user list leaves that position unchanged.
        for (int i = 0; i < j; i++) {
            for (int a = 0; a < userfilterlist.size(); a++) {
                if (orderlist.get(i).equals(userfilterlist.get(a))) {// 寻找到跟标准对应的地方，记录下来
                    // Example: required [A,B,C], user [B,A,C]: A at 1, then B at 0 < 1 reports B,
                    // then C at 2 is fine.
                    if (a < user) {
                        sequenceinfos.add(orderlist.get(i) + "顺序错误");//filter顺序错误
                    }
                    user = a;
                    break;
                }
            }
        }

    }
}
