/*
 * Fails a security rule while any of eight ewebeditor admin or _example directories still exists
 * in the project. The method records the remediation text and a list heading. It then probes four
 * editor locations, each with an admin and an _example directory, and records one line for each
 * directory it finds.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;

public class SecurityEwebeditor {
    @CheckRule(checkId = "EPCheck-SECURITY-FILE-002", checkName = "ewebeditor编辑器漏洞", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "文件检测")
    public Object ewebEditor() {
        // 先初始化信息
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002",
                "删除ewebeditor编辑器部分暴露目录文件，查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=3177a63a-6cbc-4f3a-95a5-b79de8237e0b\" target=\"_blank\">整改详情</a>。");
        // This is recorded before any probe, so the directory lines found below come after this
        // heading.
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002", "当前未删除文件目录如下（为空表示都删除了）：");
        // 追加具体项目源码扫描信息
        boolean isExist = false;
        // Admin directories get a note to back up and then delete, while _example directories are
        // to be deleted directly. The same pairing repeats for each location below.
        if (CheckFileUtil.checkFileExists("fui/js/lib/ewebeditor/admin")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002", "fui/js/lib/ewebeditor/admin目录存在，备份后删除；");
            isExist = true;
        }
        if (CheckFileUtil.checkFileExists("fui/js/lib/ewebeditor/_example")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002", "fui/js/lib/ewebeditor/_example目录存在，直接删除；");
            isExist = true;
        }

        if (CheckFileUtil.checkFileExists("frame/ewebeditor/admin")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002", "frame/ewebeditor/admin目录存在，备份后删除；");
            isExist = true;
        }
        if (CheckFileUtil.checkFileExists("frame/ewebeditor/_example")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002", "frame/ewebeditor/_example目录存在，直接删除；");
            isExist = true;
        }

        if (CheckFileUtil.checkFileExists("frame/fui/js/lib/ewebeditor/admin")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002", "frame/fui/js/lib/ewebeditor/admin目录存在，备份后删除；");
            isExist = true;
        }
        if (CheckFileUtil.checkFileExists("frame/fui/js/lib/ewebeditor/_example")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002",
                    "frame/fui/js/lib/ewebeditor/_example目录存在，直接删除；");
            isExist = true;
        }

        if (CheckFileUtil.checkFileExists("frame/fui/js/widgets/ewebeditor/admin")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002",
                    "frame/fui/js/widgets/ewebeditor/admin目录存在，备份后删除；");
            isExist = true;
        }
        if (CheckFileUtil.checkFileExists("frame/fui/js/widgets/ewebeditor/_example")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-002",
                    "frame/fui/js/widgets/ewebeditor/_example目录存在，直接删除；");
            isExist = true;
        }

        // Returns true only when none of the eight paths exist. With no hits, no directory line is
        // recorded after the heading, which the heading text reads as all deleted.
        return !isExist;
    }

}
