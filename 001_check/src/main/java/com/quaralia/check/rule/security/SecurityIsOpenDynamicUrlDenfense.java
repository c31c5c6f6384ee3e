/*
 * Checks the isOpenDynamicUrlDenfense switch in the EpointSecurityConfig properties and reports
 * whether it is acceptably set.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckStringUtil;

public class SecurityIsOpenDynamicUrlDenfense {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-012", checkName = "目录动态文件执行防护", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object isOpenDynamicUrlDenfense() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-012",
                "EpointSecurityConfig.properties中需要打开isOpenDynamicUrlDenfense开关，从而开启目录动态文件执行防护。查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=f74c1421-6e13-4b38-870c-b6bcee698113\" target=\"_blank\">整改详情</a>。");

        // This is cleared only in the innermost branch, and every other path returns true.
        boolean isPass = true;
        // 开关
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpenDynamicUrlDenfense")) {
            // open
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isOpenDynamicUrlDenfense")) {
                if (!CheckStringUtil.isEmpty(CheckFileUtil.getConfigValue("EpointSecurityConfig",
                        "isOpenDynamicUrlDenfense"))) {
                    isPass = false;
                }
            }
        }
        return isPass;
    }
}
