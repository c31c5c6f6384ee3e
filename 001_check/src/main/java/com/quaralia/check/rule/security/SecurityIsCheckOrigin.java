/*
 * Checks the isCheckOrigin switch in the EpointSecurityConfig properties. A missing key or an
 * empty value counts as passing.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckStringUtil;

public class SecurityIsCheckOrigin {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-014", checkName = "开启检测origin防护", checkDetail = "检测EpointSecurityConfig.properties安全配置文件中isCheckOrigin是否为1或空",
            checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object isCheckOrigin() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-014",
                "EpointSecurityConfig.properties中需要打开isCheckOrigin开关，从而开启检测origin防护。查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=14f84b46-5549-48e8-8367-46bb0113c0e9\" target=\"_blank\">整改详情</a>。");

        boolean isPass = true;
        // 开关
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isCheckOrigin")) {
            // open
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isCheckOrigin")) {
                // The value must also be non-empty to fail. A key present with an empty value
                // passes even if checkConfigIsOpen rejects it, while a non-empty value that it
                // rejects fails.
                if (!CheckStringUtil.isEmpty(CheckFileUtil.getConfigValue("EpointSecurityConfig", "isCheckOrigin"))) {
                    isPass = false;
                }
            }
        }
        // This is true unless all three nested conditions held: key present, not open and value
        // non-empty.
        return isPass;
    }
}
