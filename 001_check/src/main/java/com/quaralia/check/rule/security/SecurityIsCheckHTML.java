/*
 * Checks the isCheckHTML switch in the EpointSecurityConfig properties. It returns false only when
 * the key exists but is not reported open.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;

public class SecurityIsCheckHTML {

    @CheckRule(checkId = "EPCheck-SECURITY-CONF-009", checkName = "开启HTML代码检测", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object IsCheckHTML() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-009",
                "EpointSecurityConfig.properties中打开isCheckHTML开关，从而开启HTML代码检测。查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=4393d012-ed88-4262-ba45-eb60ce5b234d\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // A missing key leaves the pass flag set. There is no exemption for an empty value, so a
        // present key whose value checkConfigIsOpen rejects fails whatever its content.
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isCheckHTML")) {
            // open
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isCheckHTML")) {
                isPass = false;
            }
        }
        return isPass;

    }
}
