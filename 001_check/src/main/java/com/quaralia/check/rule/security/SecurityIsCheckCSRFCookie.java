/*
 * Checks the isCheckCSRFCookie switch in the EpointSecurityConfig properties. It passes unless the
 * key is present and checkConfigIsOpen rejects it.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;

public class SecurityIsCheckCSRFCookie {

    /**
     * 开启CSRF防护中的TOKEN验证
     */
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-019", checkName = "开启CSRF防护中的TOKEN验证", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object IsCheckCSRFCookie() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-019",
                "EpointSecurityConfig.properties中需要打开isCheckCSRFCookie开关，从而开启CSRF防护中的TOKEN验证。查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=14f84b46-5549-48e8-8367-46bb0113c0e9\" target=\"_blank\">整改详情</a>。");

        boolean isPass = true;

        // exist
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isCheckCSRFCookie")) {
            // open
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isCheckCSRFCookie")) {
                isPass = false;
            }
        }

        return isPass;

    }
}
