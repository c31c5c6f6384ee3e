/*
 * Manages standard environments under /standard: snapshots of jar, config file and page resource
 * hashes taken from the running application, to be compared with it later. Export endpoints write
 * a snapshot, or add jar class hashes or config copies to one, then answer by reading the stored
 * state back, so the response reflects what ended up on disk. Comparison endpoints read a named
 * standard and diff it against the current deployment, either overall, per jar's classes, or per
 * config file line by line. Multi-valued parameters go through values(), which turns an absent
 * parameter into an empty array.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.excel.CheckExcelService;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.FileCompareService;
import com.quaralia.check.service.StandardExportService;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 标准版本：整改模板jar包检测，导出标准环境并与当前环境比对
 */
@CheckController
@CheckRequestMapping("/standard")
public class StandardController {

    /**
     * WEB-INF/lib中的jar包与整改模板中当前框架版本的SHA-256比对
     */
    @CheckRequestMapping("/checkZgInfo")
    @CheckResponseBody
    public List<BasicInfoModel> checkZgInfo(HttpServletRequest request) {
        // The request is passed whole; the service picks the template matching the current
        // framework version.
        return new CheckExcelService().checkZgInfo(request);
    }

    /**
     * 导出当前环境为标准环境（jar包、配置文件及页面资源的hash）
     *
     * @param request exportName：标准名称，为空时取应用名加日期
     * @return 全部标准环境
     */
    @CheckRequestMapping(value = "/export", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public List<String> export(HttpServletRequest request) {
        // The export returns nothing used here; the response is the full list of standards read
        // afterwards, which includes the new one if the export succeeded.
        new StandardExportService().export(request.getParameter("exportName"));
        return new FileCompareService().getStandardInfo();
    }

    /**
     * 导出jar包内class的hash到标准环境
     *
     * @param request exportName：标准名称；jars：WEB-INF/lib下的jar包文件名，可多个
     * @return 该标准环境的jar包
     */
    @CheckRequestMapping(value = "/jarClassExport", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public List<String> jarClassExport(HttpServletRequest request) {
        String exportName = request.getParameter("exportName");
        // With no jars parameter the service receives an empty list rather than null.
        new StandardExportService().jarClassExport(exportName, Arrays.asList(values(request, "jars")));
        // Returns the jars the standard now holds, read back from storage rather than echoed from
        // the request.
        return new FileCompareService().getStandardJar(exportName);
    }

    /**
     * 复制配置文件到标准环境
     *
     * @param request exportName：标准名称；profiles：WEB-INF/classes下的配置文件名，可多个
     * @return 各配置文件是否已在标准环境中
     */
    @CheckRequestMapping(value = "/profileExport", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public Map<String, Boolean> profileExport(HttpServletRequest request) {
        String exportName = request.getParameter("exportName");
        // Kept as an array because it is both passed to the export and iterated below.
        String[] profiles = values(request, "profiles");
        new StandardExportService().profileExport(exportName, Arrays.asList(profiles));
        // LinkedHashMap keeps results in the order the profiles were given; a profile named twice
        // yields one entry.
        Map<String, Boolean> exported = new LinkedHashMap<>();
        for (String profile : profiles) {
            // An entry is true only if the copy exists at deploy path + standard info path +
            // exportName + /config/ + profile; for example, standard std1 and profile
            // app.properties give …std1/config/app.properties.
            exported.put(profile, CheckSysFileUtil.isExist(CheckClassPathUtil.getDeployWarPath()
                    + FileCompareService.getStandardinfopath() + exportName + "/config/" + profile, false));
        }
        return exported;
    }

    /**
     * 全部标准环境
     */
    @CheckRequestMapping("/getStandardInfo")
    @CheckResponseBody
    public List<String> getStandardInfo() {
        return new FileCompareService().getStandardInfo();
    }

    /**
     * 标准环境中导出了class信息的jar包
     *
     * @param request standardName：标准名称
     */
    @CheckRequestMapping("/getStandardJar")
    @CheckResponseBody
    public List<String> getStandardJar(HttpServletRequest request) {
        return new FileCompareService().getStandardJar(request.getParameter("standardName"));
    }

    /**
     * 当前环境的jar包
     */
    @CheckRequestMapping("/getProjectJar")
    @CheckResponseBody
    public List<String> getProjectJar() {
        return new FileCompareService().getProjectJar();
    }

    /**
     * 标准环境与当前环境jar包内class的差异
     *
     * @param request standardName：标准名称；standardJar：标准环境的jar包；projectJar：当前环境的jar包
     */
    @CheckRequestMapping("/compareJar")
    @CheckResponseBody
    public List<Map<String, String>> compareJar(HttpServletRequest request) {
        String standardName = request.getParameter("standardName");
        // 比对只在两份jar包列表中的jar包之间进行，列表由同一实例先取得
        FileCompareService service = new FileCompareService();
        // The return values of these two calls are ignored; only the lists they leave in this
        // service object matter to compareJar.
        service.getStandardJar(standardName);
        service.getProjectJar();
        // standardJar and projectJar each name one jar from the two lists, and either is null if
        // its parameter is absent.
        return service.compareJar(standardName, request.getParameter("standardJar"),
                request.getParameter("projectJar"));
    }

    /**
     * 与标准环境比对jar包、配置文件及页面资源，只列出差异
     *
     * @param request standardName：标准名称
     */
    @CheckRequestMapping("/compare")
    @CheckResponseBody
    public String compare(HttpServletRequest request) {
        // The service builds the whole comparison into a single string.
        return new FileCompareService().compare(request.getParameter("standardName"));
    }

    /**
     * 配置文件与标准环境中同名文件的逐行差异
     *
     * @param request standardName：标准名称；fileName：配置文件名
     */
    @CheckRequestMapping("/fileContentCompare")
    @CheckResponseBody
    public Map<String, Object> fileContentCompare(HttpServletRequest request) {
        // Both names pass through unchanged; fileName is matched against the standard's copy of
        // the same name.
        return new FileCompareService().fileContentCompare(request.getParameter("standardName"),
                request.getParameter("fileName"));
    }

    /**
     * Returns the parameter's values, or an empty array when it is absent, so callers can iterate
     * it or wrap it in Arrays.asList without a null check.
     */
    private static String[] values(HttpServletRequest request, String name) {
        String[] values = request.getParameterValues(name);
        return values == null ? new String[0] : values;
    }
}
