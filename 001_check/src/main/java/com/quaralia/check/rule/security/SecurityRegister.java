/*
 * Rule check for leftover registration pages that could allow the system registration code to be
 * changed. It always records the list of pages to back up and remove. Then, only for frame
 * versions outside the three fixed ranges, it looks for each of the three files and fails if any
 * of them remains.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * EPCheck-SECURITY-FILE-001<br/>
 * 校验点：系统注册码任意篡改漏洞(9.2.9-sp4/9.3.3-sp1/9.4)<br/>
 * 
 */
public class SecurityRegister
{
    @CheckRule(checkId = "EPCheck-SECURITY-FILE-001", checkName = "系统注册码任意篡改漏洞", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "文件检测")
    public Object register() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "备份后删除register页面(当系统需要时注册时再还原出来)，页面文件如下：");
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "fui\\pages\\register\\register.xhtml；");
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "pages\\frame\\register\\register.html；");
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "frame\\pages\\login\\register\\register.html；");
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=13ba6bf0-6df1-4510-b2fc-371f4d5729d0\" target=\"_blank\">整改详情</a>。");
        // Versions matching "9.2.9-sp4+", "9.3.3-sp1+" or "9.4+" skip the file scan and pass, and
        // each range call passes its own pair of flags.
        if (!CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.9-sp4+", true, true)
                && !CheckJarInfoUtil.isInFrameCheckVersionRange("9.3.3-sp1+", true, true)
                && !CheckJarInfoUtil.isInFrameCheckVersionRange("9.4+", false, true)) {
            
            // The header line is recorded before any file is looked up, so an empty list under it
            // means all three files are gone. Every file is checked, not just the first one found,
            // so all leftovers are listed.
            boolean isExist = false;
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "当前未删除文件如下（为空表示都删除了）：");
            if (CheckFileUtil.checkFileExists("fui/pages/register/register.xhtml")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "fui\\pages\\register\\register.xhtml文件未删除；");
                isExist = true;
            }
            if (CheckFileUtil.checkFileExists("pages/frame/register/register.html")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "pages\\frame\\register\\register.html文件未删除；");
                isExist = true;
            }
            if (CheckFileUtil.checkFileExists("frame/pages/login/register/register.html")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-001", "frame\\pages\\login\\register\\register.html文件未删除；");
                isExist = true;
            }
            return !isExist;
        }
        return true;
    }
}
