/*
 * Runs every registered check and writes the results to a dated JSON report in the deployed
 * application's check/timercheck folder. The report is a map from group name to a list of string
 * rows. The basic-info group is built first from version, system name, generation time and jar
 * digests. Each check result from BasicinfoService is then appended to the group named by its
 * check type, and a group is created the first time its type appears. The whole map is serialized
 * with fastjson's PrettyFormat and written in one call after all groups are filled.
 */
package com.quaralia.check.timertask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.BasicinfoService;
import com.quaralia.check.service.JarFileService;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;
import com.quaralia.check.util.CheckVersionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class CheckTimerTask extends TimerTask {

    private static Logger log = Logger.getLogger(CheckTimerTask.class);

    @Override
    public void run() {

        log.info("开始自检工具一键检测......");
        // 定义要检测的对象
        Map<String, BasicInfoApi> map = BeanContainer.getInstance().getBasicapiList();

        String checkResult = "";
        List<BasicInfoModel> list = null;
        // Keys are group labels (the basic-info label or a check type), and values are rows whose
        // keys are checkId, checkName, checkResult and, for check rows only, checkInfo and isPass.
        Map<String, List<Map<String, String>>> resMap = new HashMap<String, List<Map<String, String>>>();
        // 报告基本信息
        resMap.put("基本信息", checkBasicInfo());
        try {
            // If gathering the checks throws, list stays null and the report holds only the basic
            // info group, with the error as its last row.
            list = new BasicinfoService().getBasicinfo(null, map);
        }
        catch (Exception e) {
            checkResult = "自检工具生成检测报告出现错误，以下是报错信息：\n" + e.getMessage();
            Map<String, String> errorMap = new HashMap<String, String>();
            errorMap.put("checkId", "");
            errorMap.put("checkName", "检测报告错误");
            errorMap.put("checkResult", checkResult);
            // The error row has no isPass or checkInfo key, so it has the same shape as the
            // basic-info rows it is appended to.
            resMap.get("基本信息").add(errorMap);
        }

        if (list != null) {
            for (BasicInfoModel model : list) {
                List<Map<String, String>> checkList = null;
                // A check whose type equals the basic-info label lands in that existing group,
                // after its rows, instead of starting a new one.
                if (resMap.keySet().contains(model.getCheckType())) {
                    checkList = resMap.get(model.getCheckType());
                }
                else {
                    checkList = new ArrayList<Map<String, String>>();
                }
                Map<String, String> m = new HashMap<String, String>();
                // A check id that CheckStringUtil does not count as non-empty is written as an
                // empty string, so every check row carries a checkId field.
                m.put("checkId", CheckStringUtil.isNotEmpty(model.getCheckId()) ? model.getCheckId() : "");
                m.put("checkName", model.getCheckName());
                // checkInfo is always written empty in this report.
                m.put("checkInfo", "");
                // The boolean pass flag is stored as one of two Chinese labels, pass or fail,
                // rather than as true or false.
                if (model.isPass()) {
                    m.put("isPass", "通过");
                }
                else {
                    m.put("isPass", "未通过");
                }
                m.put("checkResult", model.getCheckResult());
                checkList.add(m);
                // For an existing group this puts back the same list, and for a new type it
                // registers the list just created.
                resMap.put(model.getCheckType(), checkList);
            }
        }
        checkResult = JSON.toJSONString(resMap, SerializerFeature.PrettyFormat);
        String path = CheckClassPathUtil.getDeployWarPath() + "check/timercheck/";
        CheckSysFileUtil.isExist(path, true);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // The name is the eight-digit year, month and day plus ".json", so every run on the same
        // calendar day uses the same file name.
        String filename = formatter.format(new Date()) + ".json";
        CheckSysFileUtil.writeContentToFile(path, filename, checkResult);
        log.info("自检工具检测完毕，检测结果文件放置在应用check/timercheck文件夹中，文件名称为当天日期。");
    }

    /**
     * 报告基本信息
     * @return
     */
    private List<Map<String, String>> checkBasicInfo() {
        // Builds the five fixed rows of the basic-info group in order: check tool version,
        // framework version, system name, generation time and the digest of all dependency jars.
        // Each row has an empty checkId and no isPass key.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> checkMap = new HashMap<String, String>();
        checkMap.put("checkId", "");
        checkMap.put("checkName", "自检工具版本");
        checkMap.put("checkResult", CheckVersionUtil.getCheckVersion());
        list.add(checkMap);
        Map<String, String> frameMap = new HashMap<String, String>();
        frameMap.put("checkId", "");
        frameMap.put("checkName", "框架版本");
        frameMap.put("checkResult", CheckVersionUtil.getFrameVersion());
        list.add(frameMap);
        Map<String, String> webContextMap = new HashMap<String, String>();
        webContextMap.put("checkId", "");
        webContextMap.put("checkName", "系统名称");
        webContextMap.put("checkResult", CheckClassPathUtil.getWebContext());
        list.add(webContextMap);
        Map<String, String> createTimeMap = new HashMap<String, String>();
        createTimeMap.put("checkId", "");
        createTimeMap.put("checkName", "生成时间");
        // The timestamp uses the JVM's default time zone, which is the same zone the daily file
        // name above uses.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createTimeMap.put("checkResult", formatter.format(new Date()));
        list.add(createTimeMap);

        Map<String, String> allJarMd5Map = new HashMap<String, String>();
        allJarMd5Map.put("checkId", "");
        allJarMd5Map.put("checkName", "所有依赖jar包md5");
        // Jar digests are recomputed on every run, and this happens before the checks themselves
        // are gathered.
        allJarMd5Map.put("checkResult", new JarFileService().getAllJarMd5());
        list.add(allJarMd5Map);
        return list;
    }

}
