/*
 * Rule EPCheck-SECURITY-CONF-008 passes only when no SuperPasswordValue entry exists in the frame
 * configuration, whatever its value.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;

/**
 * 删除超级密码
 * 
 * 
 */
public class SecuritySuperPasswordValue {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-008",
        checkName = "删除超级密码功能",
        checkDetail = "",
        checkType = "sec",
        firstLevelMenu = "整改检测",
        secondLevelMenu = "安全检测整改",
        thirdLevelMenu = "配置检测")
    public Object superPasswordValue() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-008",
                "系统参数里删除SuperPasswordValue配置,查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?"
                        + "RowGuid=36f946d4-d840-486b-930e-e15bd551825a\"" + " target=\"_blank\">整改详情</a>。");

        // Existence alone decides the result: an entry holding an empty string or "0" still fails,
        // and no version range is consulted.
        return !CheckDBUtil.checkFrameConfigIsExist("SuperPasswordValue");
    }
}
