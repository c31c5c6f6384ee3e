/*
 * Compares the running deployment with stored "standard" snapshots kept under check/standardinfo/
 * beneath the deployed war path. compare reads one snapshot JSON and reports jar, config-file and
 * page-resource hash differences, each filtered to mismatches. fileContentCompare diffs one config
 * file line by line; compareAll then marks whitespace-only changes as equal and marks a deleted
 * line that reappears elsewhere as a position move. getStandardJar and getProjectJar refill the
 * instance lists standardJarList and projectJarList, and compareJar rejects any jar name not in
 * them, so both must be called first on the same instance.
 */
package com.quaralia.check.service;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckFileHashUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import difflib.DiffRow;
import difflib.DiffRowGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-instance state in the two jar name lists, so a single instance should serve the
 * getStandardJar, getProjectJar and compareJar sequence of one comparison.
 */
public class FileCompareService {

    /** 
     * 日志 
     */
    private static final Logger logger = LoggerFactory.getLogger(FileCompareService.class);

    /** 
     * 标准信息存储路径
     */
    private static final String STANDARDINFOPATH = "check/standardinfo/";

    /**
     * EQUAL, INSERT, DELETE and CHANGE are matched against the difflib row tag names; the two
     * POSCHANGE values are assigned only by signPosChange.
     */
    private static final String Result_EQUAL = "EQUAL";
    private static final String Result_INSERT = "INSERT";
    private static final String Result_DELETE = "DELETE";
    private static final String Result_CHANGE = "CHANGE";
    private static final String Result_POSCHANGEBEFORE = "POSCHANGEBEFORE";
    private static final String Result_POSCHANGEAFTER = "POSCHANGEAFTER";

    /** 
     * 存储当前选定标准环境的全部jar包信息集合
     */
    private List<String> standardJarList = new ArrayList<>();

    /** 
     * 存储当前环境的jar包信息集合
     */
    private List<String> projectJarList = new ArrayList<>();

    /**
     * 与标准环境进行jar包、配置文件及页面资源的比对
     * @param standardInfoName
     * @return
     */
    public String compare(String standardInfoName) {
        // Stays empty when the snapshot path is rejected, so the caller then receives the JSON
        // text of an empty object.
        Map<String, List<Map<String, String>>> result = new HashMap<>();
        // 标准数据路径
        String standardInfoPath = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH + standardInfoName
                + "/" + standardInfoName + ".json";
        // For a name such as "v1" the path is <war>check/standardinfo/v1/v1.json, and it is used
        // only if isWithinDirectory accepts it under the standard-info root and the file exists.
        if (!CheckSysFileUtil.isWithinDirectory(CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH, standardInfoPath)
                || !CheckSysFileUtil.isExist(standardInfoPath, false)) {
            return JSON.toJSONString(result);
        }
        // 读取标准数据
        String content = CheckSysFileUtil.getContentFromSystemByReader(standardInfoPath);
        // The parsed snapshot must hold the keys "jar", "config" and "file", which jarInfoCompare,
        // profileCompare and fileCompare read in turn.
        Map<String, Object> infoMap = (Map<String, Object>) JSON.parse(content);
        // Passing false keeps only entries that differ, so a snapshot matching the current
        // environment yields three empty lists.
        result.put("jarDiff", jarInfoCompare(infoMap, false));
        result.put("profileDiff", profileCompare(infoMap, false));
        result.put("fileDiff", fileCompare(infoMap, false));
        return JSON.toJSONString(result);
    }

    /**
     * 读取指定配置文件内容，对比两份配置文件的内容，找出目标文件比原文件添加的行、删除的行和修改的内容
     * @param standardName
     * @param fileName
     * @return
     */
    public Map<String, Object> fileContentCompare(String standardName, String fileName) {
        // Returned empty when either path check fails, when the standard file is missing, or when
        // no current path is found for fileName.
        Map<String, Object> map = new HashMap<>();
        StringBuffer insertStrs = new StringBuffer();
        StringBuffer delStrs = new StringBuffer();
        List<Map<String, String>> changeList = new ArrayList<>();
        // 标准版本文件路径
        String standardDir = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH + standardName;
        // fileName is resolved under the snapshot's config folder, and the second
        // isWithinDirectory check rejects a name that would resolve outside that folder.
        String standardProfilePath = standardDir + "/config/" + fileName;
        if (!CheckSysFileUtil.isWithinDirectory(CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH, standardDir)
                || !CheckSysFileUtil.isWithinDirectory(standardDir + "/config/", standardProfilePath)) {
            return map;
        }
        // 当前版本文件路径
        String curProfilePath = CheckSysFileUtil.getProFilePath(fileName);
        // 如果当前文件或标准文件路径配置有误时直接返回空map
        if (CheckSysFileUtil.isExist(standardProfilePath, false) && !CheckStringUtil.isEmpty(curProfilePath)) {
            // The standard file is the original side and the current file the revised side, so
            // INSERT means a line found only in the current file.
            List<String> original = CheckSysFileUtil.getContentFromSystemByLine(standardProfilePath);
            List<String> revised = CheckSysFileUtil.getContentFromSystemByLine(curProfilePath);
            // Rows marked EQUAL or moved by compareAll fall through every branch below and are
            // left out of the result.
            List<CompareMo> compareMoList = compareAll(original, revised);
            for (CompareMo mo : compareMoList) {
                if (Result_INSERT.equals(mo.getType())) {
                    // Literal "<br>" is removed from the text so the "<br/>" separators are the
                    // only line breaks. Insert and delete text keep any "&lt;" and "&gt;" as they
                    // are.
                    insertStrs.append(mo.getNewText().replace("<br>", "") + "<br/>");
                }
                else if (Result_CHANGE.equals(mo.getType())) {
                    // Each changed row becomes its own map with before and after text, with
                    // escaped angle brackets turned back into literal ones.
                    Map<String, String> changeMap = new HashMap<>();
                    changeMap.put("changeBefore",
                            mo.getOldText().replace("<br>", "").replace("&lt;", "<").replace("&gt;", ">"));
                    changeMap.put("changeAfter",
                            mo.getNewText().replace("<br>", "").replace("&lt;", "<").replace("&gt;", ">"));
                    changeList.add(changeMap);
                }
                else if (Result_DELETE.equals(mo.getType())) {
                    delStrs.append(mo.getOldText().replace("<br>", "") + "<br/>");
                }
            }
            // For inserted lines "a" and "b" the insert value is "a<br/>b<br/>", since every entry
            // is followed by a separator, including the last.
            map.put("insert", insertStrs.toString());
            map.put("change", changeList);
            map.put("del", delStrs.toString());
            return map;
        }
        return map;
    }

    /**
     * 获取两个文件内容的比较结果
     * @param original 原始文件List<String>
     * @param revised 修改后文件List<String>
     * @return List<CompareMo>
     */
    public static List<CompareMo> compareAll(List<String> original, List<String> revised) {
        // Uses difflib's default generator settings, so rows are compared with whitespace counted
        // and the cleanup methods below handle it.
        DiffRowGenerator.Builder builder = new DiffRowGenerator.Builder();
        DiffRowGenerator dfg = builder.build();
        List<DiffRow> rows = dfg.generateDiffRows(original, revised);
        List<CompareMo> listCompareMo = new ArrayList<>();
        // Row numbers start at 1 and follow the diff row order, not the line numbers of either
        // file.
        int i = 1;
        for (DiffRow diffRow : rows) {
            String tag = diffRow.getTag().toString();
            String oldLine = diffRow.getOldLine();
            String newLine = diffRow.getNewLine();
            listCompareMo.add(new CompareMo(i, oldLine, newLine, tag));
            i++;
        }
        // Both passes change the types of the row objects in place and keep the list's length and
        // order.
        removeUnRealChange(listCompareMo);
        signPosChange(listCompareMo);
        return listCompareMo;
    }

    /**
     * 移除因空格导致的实际内容未变的类型为change的差异数据
     * @param compareMoList
     */
    private static void removeUnRealChange(List<CompareMo> compareMoList) {
        // Indexes are gathered first and types are changed in a second pass over those indexes.
        List<Integer> changeIndexList = new ArrayList<>();
        // 定位更改的内容的索引
        for (int i = 0; i < compareMoList.size(); i++) {
            CompareMo mo = compareMoList.get(i);
            String type = mo.getType();
            if ("CHANGE".equals(type)) {
                changeIndexList.add(i);
            }
        }
        // 若更改前后的内容都一致（除空格），视为未更改
        for (Integer index : changeIndexList) {
            // The pattern strips every whitespace character, so "a = 1" and "a=1" both become
            // "a=1" and the row is set to EQUAL.
            String newContent = compareMoList.get(index).getNewText().replaceAll("\\s*", "");
            String oldContent = compareMoList.get(index).getOldText().replaceAll("\\s*", "");
            if (oldContent.equals(newContent)) {
                compareMoList.get(index).setType(Result_EQUAL);
            }
        }
    }

    /**
     * 标记因位置移动导致的类型为INSERT和DELETE的差异数据
     * @param compareMoList
     */
    private static void signPosChange(List<CompareMo> compareMoList) {
        // Indexes are gathered before any type changes, so a row already relabelled by an earlier
        // match can still match again later.
        List<Integer> insertIndexList = new ArrayList<>();
        List<Integer> delIndexList = new ArrayList<>();
        // 定位INSERT DELETE的内容的索引
        for (int i = 0; i < compareMoList.size(); i++) {
            CompareMo mo = compareMoList.get(i);
            String type = mo.getType();
            if (Result_INSERT.equals(type)) {
                insertIndexList.add(i);
            }
            if (Result_DELETE.equals(type)) {
                delIndexList.add(i);
            }
        }
        // 若删除的内容与新增的内容一致（除空格），标记为位置变动
        for (Integer n : delIndexList) {
            // Every deleted row is checked against every inserted row, so one deleted line can
            // mark several identical inserted lines and each of them stays paired.
            String oldContent = compareMoList.get(n).getOldText().replaceAll("\\s*", "");
            for (Integer index : insertIndexList) {
                String newContent = compareMoList.get(index).getNewText().replaceAll("\\s*", "");
                // Lines that are empty or whitespace only are never paired, since their stripped
                // text is empty.
                if (CheckStringUtil.isNotEmpty(oldContent) && oldContent.equals(newContent)) {
                    // A deletion of "x=1" at row 3 and an insertion of "x = 1" at row 9 give row 9
                    // POSCHANGEAFTER and row 3 POSCHANGEBEFORE, and fileContentCompare then
                    // reports neither.
                    compareMoList.get(index).setType(Result_POSCHANGEAFTER);
                    compareMoList.get(n).setType(Result_POSCHANGEBEFORE);
                }
            }
        }
    }

    /**
     * 获取全部标准环境文件
     * @return
     */
    public List<String> getStandardInfo() {
        // Returns an empty list when the standard-info folder does not exist; plain files in that
        // folder are skipped and only directory names are listed.
        List<String> list = new ArrayList<>();
        String path = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH;
        if (CheckSysFileUtil.isExist(path, false)) {
            File folder = CheckSysFileUtil.createFile(path);
            File[] fileArr = folder.listFiles();
            if (CheckStringUtil.isNotEmpty(fileArr)) {
                // 过滤全部子文件夹
                for (File standardInfo : fileArr) {
                    if (standardInfo.isDirectory()) {
                        list.add(standardInfo.getName());
                    }
                }
            }
        }
        return list;
    }

    /**
     * 获取选定标准环境的全部jar包信息
     * @param standardName
     * @return
     */
    public List<String> getStandardJar(String standardName) {
        // Replacing the list on each call means compareJar validates against the jars of the most
        // recently loaded snapshot only.
        standardJarList = new ArrayList<>();
        String path = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH + standardName + "/jarClassInfo/";
        if (CheckSysFileUtil.isWithinDirectory(CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH, path)
                && CheckSysFileUtil.isExist(path, true)) {
            // 获取全部的json文件
            List<File> fileList = CheckSysFileUtil.getFileListByDirectory(path, ".json", null);
            if (CheckStringUtil.isNotEmpty(fileList)) {
                for (File file : fileList) {
                    // The last four characters "json" are cut and "jar" appended, so
                    // "abc-1.0.json" becomes "abc-1.0.jar".
                    String fileName = file.getName().substring(0, file.getName().length() - 4) + "jar";
                    standardJarList.add(fileName);
                }
            }
        }
        // Sorting ignores case, so "Abc.jar" and "abc.jar" are ordered as equals relative to the
        // other names.
        Collections.sort(standardJarList, new Comparator<String>() {

            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            };
        });
        return standardJarList;
    }

    /**
     * 获取当前项目环境的全部jar包名称
     * @return
     */
    public List<String> getProjectJar() {
        // Reset on every call so compareJar accepts only jars from the latest scan of the current
        // environment.
        projectJarList = new ArrayList<>();
        Map<String, Map<String, String>> jarMap = CheckJarInfoUtil.getAllJarInfo();
        for (Map.Entry<String, Map<String, String>> jarInfo : jarMap.entrySet()) {
            Map<String, String> val = jarInfo.getValue();
            // A jar with jarname "abc" and version "1.0" is listed as "abc-1.0.jar", and
            // compareJar uses this text as the file name inside the lib folder.
            projectJarList.add(val.get("jarname") + "-" + val.get("version") + ".jar");
        }
        Collections.sort(projectJarList, new Comparator<String>() {

            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            };
        });
        return projectJarList;
    }

    /**
     * 获取标准环境与当前环境jar包内class文件的差异
     * @param standardName
     * @param standardJar
     * @param projectJar
     * @return
     */
    public List<Map<String, String>> compareJar(String standardName, String standardJar, String projectJar) {
        List<Map<String, String>> list = new ArrayList<>();
        // Both names must come from the lists last filled on this instance, so calling compareJar
        // before getStandardJar and getProjectJar returns an empty list.
        if (!standardJarList.contains(standardJar) || !projectJarList.contains(projectJar)) {
            return list;
        }
        // 标准jar路径
        String standardJarPath = CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH + standardName
                + "/jarClassInfo/";
        if (!CheckSysFileUtil.isWithinDirectory(CheckClassPathUtil.getDeployWarPath() + STANDARDINFOPATH, standardJarPath)) {
            return list;
        }
        // 项目中lib文件夹路径
        String libpath = CheckSysFileUtil.createFile(CheckJarInfoUtil.class.getResource("/").getFile()).getParent()
                + File.separator + "lib" + File.separator;
        // 开发环境中项目jar包存放路径需进行特殊处理（开发环境位于target目录下）
        if (libpath.contains("target")) {
            // When the path contains "target", the jars are looked up in the web context's
            // WEB-INF/lib beside the parent folder instead.
            libpath = new File(libpath).getParent() + File.separator + CheckClassPathUtil.getWebContext()
                    + File.separator + "WEB-INF" + "/lib" + File.separator;
        }
        // 项目jar路径
        String projectJarPath = libpath + projectJar;
        // 标准jar内class及hash集合
        // 读取指定标准jar系统文件，转换为Map
        Map<String, String> standardJarClassSha256 = (Map<String, String>) JSON
                .parse(CheckSysFileUtil.getContentFromSystemByReader(
                        standardJarPath + standardJar.substring(0, standardJar.length() - 4) + ".json"));
        // 项目jar内class及hash集合
        Map<String, String> projectJarClassSha256 = getJarClassSha256(projectJarPath);
        // 合并两份文件的类名集合
        List<String> allClassName = new ArrayList<>();
        Set<String> standardJarClassName = standardJarClassSha256.keySet();
        Set<String> projectJarClassName = projectJarClassSha256.keySet();
        // Standard class names come first, then names found only in the project jar, each listed
        // once.
        allClassName.addAll(standardJarClassName);
        for (String className : projectJarClassName) {
            if (!allClassName.contains(className)) {
                allClassName.add(className);
            }
        }
        // 进行两份文件对比
        for (String claName : allClassName) {
            Map<String, String> map = new HashMap<>();
            // A class is dropped only when both sides have a non-empty hash and the two are equal,
            // so a class present on one side only is reported with only that side's hash key.
            boolean isChange = true;
            map.put("className", claName);
            map.put("standardJarName", standardJar);
            map.put("projectJarName", projectJar);
            // 若值不为空则新增
            if (CheckStringUtil.isNotEmpty(standardJarClassSha256.get(claName))) {
                map.put("standardJarClassSha256", standardJarClassSha256.get(claName));
            }
            if (CheckStringUtil.isNotEmpty(projectJarClassSha256.get(claName))) {
                map.put("projectJarClassSha256", projectJarClassSha256.get(claName));
            }
            // 进行hash值对比
            if (CheckStringUtil.isNotEmpty(map.get("standardJarClassSha256"))
                    && CheckStringUtil.isNotEmpty(map.get("projectJarClassSha256"))
                    && map.get("standardJarClassSha256").equals(map.get("projectJarClassSha256"))) {
                isChange = false;
            }
            if (isChange) {
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 进行系统配置文件的比对。
     * 
     * @param infoMap
     * @return
     */
    public List<Map<String, String>> profileCompare(Map<String, Object> infoMap, boolean isAll) {
        List<Map<String, String>> compareList = new ArrayList<>();
        // Each standard entry is expected to carry "filename" and "md5" keys, matched against the
        // current files by file name.
        List<Map<String, String>> standardProfiles = (List<Map<String, String>>) infoMap.get("config");
        List<Map<String, String>> curprofiles = new ArrayList<>();
        // If collecting the current files fails, the list stays empty and hashCompare then reports
        // nothing rather than every file as changed.
        try {
            curprofiles = CheckFileHashUtil.getProFileAndHash();
        }
        catch (Exception e) {
            logger.error("获取当前应用配置文件并计算文件hash值出现问题：" + e.getMessage(), e);
        }
        compareList.addAll(hashCompare(standardProfiles, curprofiles, "filename", isAll));
        return compareList;
    }

    /**
     * 进行页面资源文件比对。
     * 
     * @param infoMap
     * @return
     */
    public List<Map<String, String>> fileCompare(Map<String, Object> infoMap, boolean isAll) {
        List<Map<String, String>> compareList = new ArrayList<>();
        // Page resources are matched by "filepath", unlike configs which use "filename".
        List<Map<String, String>> standardfiles = (List<Map<String, String>>) infoMap.get("file");
        List<Map<String, String>> curfiles = new ArrayList<>();
        // A failure here is logged and leaves curfiles empty, so no resource differences are
        // returned.
        try {
            curfiles = CheckFileHashUtil.getFileAndHash();
        }
        catch (Exception e) {
            logger.error("获取当前应用页面资源并计算文件hash值出现问题：" + e.getMessage(), e);
        }
        compareList.addAll(hashCompare(standardfiles, curfiles, "filepath", isAll));
        return compareList;
    }

    /**
     * 按fieldName对比标准文件与当前文件的md5值，两边都存在的文件中，
     * isAll为true时全部返回，否则只返回md5不同的文件
     * 
     * @param standardList
     * @param list
     * @param fieldName
     * @param isAll
     * @return
     */
    private List<Map<String, String>> hashCompare(List<Map<String, String>> standardList,
            List<Map<String, String>> list, String fieldName, boolean isAll) {
        List<Map<String, String>> compareList = new ArrayList<>();
        // Current md5 values are keyed by fieldName, so a duplicate key keeps the value of the
        // last entry.
        Map<String, String> map = new HashMap<>();
        for (Map<String, String> profile : list) {
            map.put(profile.get(fieldName), profile.get("md5"));
        }
        for (Map<String, String> standardProfile : standardList) {
            // Standard files absent from the current side, or with an empty current md5, are
            // skipped, and files present only on the current side never appear.
            if (CheckStringUtil.isNotEmpty(map.get(standardProfile.get(fieldName)))) {
                // Each result entry holds only the fieldName key, not the hashes themselves.
                Map<String, String> m = new HashMap<>();
                m.put(fieldName, standardProfile.get(fieldName));
                // md5 values are compared case-sensitively, so the same hash in different letter
                // case counts as a difference.
                if (map.get(standardProfile.get(fieldName)).equals(standardProfile.get("md5"))) {
                    if (isAll) {
                        compareList.add(m);
                    }
                }
                else {
                    compareList.add(m);
                }
            }
        }
        return compareList;
    }

    /**
     * 进行jar包版本比较，返回全部jar包的比较结果
     * 
     * @param infoMap
     * @return
     */
    public List<Map<String, String>> jarInfoCompare(Map<String, Object> infoMap) {
        // Delegates with isAll true, so every jar from either side is returned whether or not it
        // matches.
        return jarInfoCompare(infoMap, true);
    }

    /**
     * Expects each "jar" element to be a map holding jarname, md5 and version; for a repeated
     * jarname the last entry wins in sMap while the name is listed once.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> jarInfoCompare(Map<String, Object> infoMap, boolean isAll) {
        List<Map<String, String>> compareList = new ArrayList<>();
        List<String> allJarName = new ArrayList<>();
        // 返回Map格式为名为键，info为值
        Map<String, Map<String, String>> sMap = new HashMap<>();
        List<Object> jars = (List<Object>) infoMap.get("jar");
        // infoMap中jar数据为包含jarname、md5、version的Map集合
        for (Object obj : jars) {
            Map<String, String> info = (Map<String, String>) obj;
            sMap.put(info.get("jarname"), info);
            if (!allJarName.contains(info.get("jarname"))) {
                allJarName.add(info.get("jarname"));
            }
        }
        // The current environment's map is keyed by jar name, and empty keys are left out of the
        // merged name list.
        Map<String, Map<String, String>> cMap = CheckJarInfoUtil.getAllJarInfo();
        for (String key : cMap.keySet()) {
            if (CheckStringUtil.isNotEmpty(key) && !allJarName.contains(key)) {
                allJarName.add(key);
            }
        }
        Collections.sort(allJarName, new Comparator<String>() {

            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            };
        });
        for (String jarName : allJarName) {
            Map<String, String> compareMap = new HashMap<>();
            // cMap当前环境中jar包集合、sMap标准环境中jar包集合
            compareMap.put("jarName", jarName);
            if (CheckStringUtil.isNotEmpty(cMap.get(jarName))) {
                Map<String, String> curJarInfo = cMap.get(jarName);
                compareMap.put("curExist", "true");
                compareMap.put("curJarHash", curJarInfo.get("md5"));
                // A missing version is shown as the "未知版本" placeholder, so two jars that both lack
                // a version compare as equal versions and fall through to the hash check.
                compareMap.put("curVersion", CheckStringUtil.isNotEmpty(curJarInfo.get("version"))
                        ? curJarInfo.get("version") : "未知版本");
            }
            else {
                compareMap.put("curExist", "false");
            }

            if (CheckStringUtil.isNotEmpty(sMap.get(jarName))) {
                Map<String, String> standardJarInfo = sMap.get(jarName);
                compareMap.put("standardExist", "true");
                compareMap.put("standardJarHash", standardJarInfo.get("md5"));
                compareMap.put("standardVersion", CheckStringUtil.isNotEmpty(standardJarInfo.get("version"))
                        ? standardJarInfo.get("version") : "未知版本");
            }
            else {
                compareMap.put("standardExist", "false");
            }

            // same is true only when the jar exists on both sides and the versions match ignoring
            // case.
            if ("true".equals(compareMap.get("curExist")) && "true".equals(compareMap.get("standardExist"))
                    && compareMap.get("curVersion").equalsIgnoreCase(compareMap.get("standardVersion"))) {
                compareMap.put("same", "true");
            }
            else {
                compareMap.put("same", "false");
            }
            // Equal versions with different hashes, such as "1.0" on both sides but other md5
            // values, turn same to false, mark the current version text as altered, and remove
            // both hash keys from the entry.
            if ("true".equals(compareMap.get("same"))
                    && !compareMap.get("curJarHash").equalsIgnoreCase(compareMap.get("standardJarHash"))) {
                compareMap.put("same", "false");
                compareMap.put("curVersion", compareMap.get("curVersion") + " (与标准版对比内容存在改动)");
                compareMap.remove("curJarHash");
                compareMap.remove("standardJarHash");
            }

            // With isAll false only entries whose same is "false" are returned, which covers jars
            // missing on one side, version mismatches and content changes.
            if (isAll) {
                compareList.add(compareMap);
            }
            else {
                if ("false".equals(compareMap.get("same"))) {
                    compareList.add(compareMap);
                }
            }

        }
        return compareList;
    }

    /**
     * Title: getJarClassSha256
     * <p>Description: 计算指定Jar包内的class文件的Sha256值</p>
     * @param jarPath
     * @return
     */
    public static Map<String, String> getJarClassSha256(String jarPath) {
        Map<String, String> classSha256Map = new HashMap<>();
        JarFile jar = null;
        try {
            jar = new JarFile(jarPath);
            Enumeration<JarEntry> enumFiles = jar.entries();
            while (enumFiles.hasMoreElements()) {
                JarEntry entry = enumFiles.nextElement();
                // Any entry whose path contains "META-INF" anywhere is skipped, not only entries
                // under the top-level folder.
                if (entry.getName().indexOf("META-INF") < 0) {
                    String classFullName = entry.getName();
                    if (classFullName.endsWith(".class")) {
                        // The ".class" suffix is cut and slashes become dots, so "com/a/B$C.class"
                        // is keyed as "com.a.B$C".
                        String className = classFullName.substring(0, classFullName.length() - 6).replace("/", ".");
                        InputStream input = jar.getInputStream(entry);
                        // Keys map to lowercase hex SHA-256 digests of the raw class bytes.
                        String sha256 = DigestUtils.sha256Hex(input);
                        classSha256Map.put(className, sha256);
                    }
                }
            }
        }
        catch (IOException e) {
            // On a read error the entries hashed before the failure are still returned.
            logger.error("获取jar包内部文件出现问题，错误：" + e.getMessage(), e);
        }
        finally {
            // The jar is closed in the finally block whether the scan finished or failed.
            try {
                if (jar != null) {
                    jar.close();
                }
            }
            catch (IOException e) {
                logger.error("关闭jar包文件对象出现问题，错误：" + e.getMessage(), e);
            }
        }
        return classSha256Map;
    }

    /**
     * Returns the relative folder only; callers prefix it with the deployed war path themselves.
     */
    public static String getStandardinfopath() {
        return STANDARDINFOPATH;
    }
}
