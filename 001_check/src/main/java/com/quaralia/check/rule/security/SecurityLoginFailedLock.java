/*
 * Rule check for login-failure locking that inspects a different properties file depending on the
 * frame version: the frame properties for the "9.1~9.3" range and the SSO client properties for
 * "9.4+". Each missing key, or a value of "close", makes the result fail. The two version blocks
 * are independent, so a version matching neither passes.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * EPCheck-SECURITY-CONF-006<br/>
 * 校验点：开启登录锁定机制<br/>
 * 
 */
public class SecurityLoginFailedLock
{
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-006", checkName = "开启登录锁定机制", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object loginFailedLock() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-006",
                "请设置登录锁定机制，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=d8578a13-bcd8-4a4c-982f-e47eb0f661b4\" target=\"_blank\">整改详情</a>。");
        
        boolean isPass = true;
        // 登录失败锁定
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.3")) {
            if (!CheckFileUtil.checkConfigIsExist("epointframe", "loginFailedLock")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-006",
                        "当前检测问题：epointframe.properties中loginFailedLock配置缺失, 请补全；");
                isPass = false;
            }
            
            else if ("close".equalsIgnoreCase(CheckFileUtil.getConfigValue("epointframe", "loginFailedLock"))) {
                isPass = false;
            }
        }
        
        // In this branch all three checks run without else. A missing loginFailedLock and a
        // missing loginFrequency each record their own message, and getConfigValue is still called
        // when the key is absent.
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.4+")) {
            if (!CheckFileUtil.checkConfigIsExist("EpointSSOClient", "loginFailedLock")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-006",
                        "当前检测问题：EpointSSOClient.properties中loginFailedLock配置缺失，请补全;");
                isPass = false;
            }
            if (!CheckFileUtil.checkConfigIsExist("EpointSSOClient", "loginFrequency")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-006",
                        "当前检测问题：EpointSSOClient.properties中loginFrequency配置缺失，请补全;");
                isPass = false;
            }
            if ("close".equalsIgnoreCase(CheckFileUtil.getConfigValue("EpointSSOClient", "loginFailedLock"))) {
                isPass = false;
            }
        }
        return isPass;
    }
}
