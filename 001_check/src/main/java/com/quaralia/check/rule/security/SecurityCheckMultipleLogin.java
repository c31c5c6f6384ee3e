/*
 * Checks that remote-login detection is switched on, reading a different setting for each
 * framework range. Releases 9.1 and 9.3 through 9.3.2 are judged by the checkMultipleLogin key.
 * Releases 9.2.11+, 9.3.3+ and 9.4.1+ are judged by the session_control key. Both blocks run
 * independently, and a version in neither range passes. A missing key fails the check and replaces
 * the general advice with a message naming that key.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 是否开启异地登陆开关
 */
public class SecurityCheckMultipleLogin {

    @CheckRule(checkId = "EPCheck-SECURITY-CONF-010", checkName = "开启异地登录检测功能", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object checkMultipleLogin() {
        String checkId = "EPCheck-SECURITY-CONF-010";
        RulesCheckInfo.setResultDetail(checkId, "异地登陆检测功能需要开启，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=1c089409-3316-42ec-8d19-407a2745318a\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // 9.1~9.1版本，9.3~9.3.2版本才需要检测
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.1") || CheckJarInfoUtil.isInFrameCheckVersionRange("9.3~9.3.2")) {
            // epointframe配置检测
            if (!CheckFileUtil.checkConfigIsExist("epointframe", "checkMultipleLogin")) {
                // A missing key counts as a failure here, unlike the single-quote rule, which
                // passes when its key is absent.
                RulesCheckInfo.setResultDetail(checkId, "当前检测问题：epointframe.properties中checkMultipleLogin配置缺失，请补全;");
                isPass = false;
            } else {
                // When the key is present but not open, the check fails and the general advice
                // stays as the detail.
                if (!CheckFileUtil.checkConfigIsOpen("epointframe", "checkMultipleLogin")) {
                    isPass = false;
                }
            }
        }
        // 9.2.11+版本，9.3.3+版本，9.4.1+版本才需要检测
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.11+", true) || CheckJarInfoUtil.isInFrameCheckVersionRange("9.3.3+", true) || CheckJarInfoUtil.isInFrameCheckVersionRange("9.4.1+")) {
            if (!CheckFileUtil.checkConfigIsExist("EpointSSOClient", "session_control")) {
                RulesCheckInfo.setResultDetail(checkId, "当前检测问题：EpointSSOClient.properties中session_control配置缺失，请补全;");
                isPass = false;
            } else {
                // Only the exact string "0" fails; any other value, including an empty or
                // non-numeric one, passes. Calling equals on the literal also keeps a null value
                // from throwing.
                if ("0".equals(CheckFileUtil.getConfigValue("EpointSSOClient", "session_control"))) {
                    isPass = false;
                }
            }
        }

        return isPass;

    }
}
