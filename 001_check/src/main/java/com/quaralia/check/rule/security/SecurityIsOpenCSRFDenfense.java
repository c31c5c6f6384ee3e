/*
 * Checks the isOpenCSRFDenfense switch in the EpointSecurityConfig properties. It fails only when
 * the key exists, is not reported open and holds a non-empty value.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckStringUtil;

public class SecurityIsOpenCSRFDenfense {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-004", checkName = "开启CSRF验证", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object isOpenCSRFDenfense() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-004",
                "EpointSecurityConfig.properties中需要打开isOpenCSRFDenfense开关,从而开启CSRF验证。查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=14f84b46-5549-48e8-8367-46bb0113c0e9\" target=\"_blank\">整改详情</a>。");

        boolean isPass = true;
        // 开关
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpenCSRFDenfense")) {
            // open
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isOpenCSRFDenfense")) {
                // The value is read a second time only to exempt an empty setting, which counts as
                // a pass rather than as a closed switch.
                if (!CheckStringUtil.isEmpty(CheckFileUtil.getConfigValue("EpointSecurityConfig",
                        "isOpenCSRFDenfense"))) {
                    isPass = false;
                }
            }
        }

        // This follows the same three-step rule as the isCheckOrigin check; only the key differs.
        return isPass;
    }
}
