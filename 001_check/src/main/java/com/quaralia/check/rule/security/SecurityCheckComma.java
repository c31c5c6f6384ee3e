/*
 * Checks that single-quote interception is enabled through the CheckComma switch in the security
 * configuration.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;

/**
 * 单引号拦截检测项
 */
public class SecurityCheckComma {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-022", checkName = "开启单引号拦截", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object checkComma() {
        String checkId = "EPCheck-SECURITY-CONF-022";
        // This advice is recorded before the test and is left unchanged when the check fails.
        RulesCheckInfo.setResultDetail(checkId, "EpointSecurityConfig.properties中需要打开CheckComma开关, 从而开启单引号拦截。查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=ef9151c1-b5c9-47cb-aafe-7c24c864b7ed\" target=\"_blank\">整改详情</a>。");

        boolean isPass = true;
        // Fails only when the key exists and is not open; a missing CheckComma key leaves isPass
        // true, so the check passes by default.
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "CheckComma")) {
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "CheckComma")) {
                isPass = false;
            }
        }
        return isPass;
    }
}
