/*
 * Passes unless the framework is in 9.3 to 9.3.4 and the ComplexPassWord frame setting is not
 * exactly the string "3"; the remediation text is recorded on every run.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 密码复杂度是否检测
 * 
 *
 */
public class SecurityComplexPassWord {

    /**
     * 1.检查系统参数中密码复杂度配置是否为3
     * 
     */
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-023", checkName = "密码复杂度检查", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object complexPassWord() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-023", "系统参数里需要将密码复杂度配置ComplexPassWord设置为3,查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=8514d5a9-a579-4d35-98a5-3a8bf96761db\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // Other versions skip the check and pass; a missing setting fails, since "3".equals(null)
        // is false.
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.3~9.3.4")) {
            if (!"3".equals(CheckDBUtil.getFrameConfig("ComplexPassWord"))) {
                isPass = false;
            }
        }
        return isPass;
    }
}
