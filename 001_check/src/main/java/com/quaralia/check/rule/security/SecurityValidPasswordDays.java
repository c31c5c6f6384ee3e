/*
 * Rule EPCheck-SECURITY-CONF-011 fails when the password validity period in the frame
 * configuration is "0" or empty. It reads ValidPasswordDays for the 9.1~9.3 range and
 * usermanage_user_password_validdays for 9.4+.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 检查登录密码有效期是否开启
 * 
 * 
 */
public class SecurityValidPasswordDays {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-011",
        checkName = "开启登录密码有效期检查",
        checkDetail = "",
        checkType = "sec",
        firstLevelMenu = "整改检测",
        secondLevelMenu = "安全检测整改",
        thirdLevelMenu = "配置检测")
    public Object validPasswordDays() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-011",
                "登录密码有效期检查需要开启，查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?"
                        + "RowGuid=7e3bff03-38c3-4ead-816e-5e6c9625bd78\"" + " target=\"_blank\">整改详情</a>。");
        // If the version matches neither range, the rule passes without reading any configuration.
        boolean isPass = true;
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.3")) {
            // Only the literal strings "0" and "" fail; a missing key (null) or any other value
            // such as "90" passes. The config value is read twice in each branch.
            if ("0".equals(CheckDBUtil.getFrameConfig("ValidPasswordDays"))
                    || "".equals(CheckDBUtil.getFrameConfig("ValidPasswordDays"))) {
                isPass = false;
            }
        }

        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.4+")) {
            if ("0".equals(CheckDBUtil.getFrameConfig("usermanage_user_password_validdays"))
                    || "".equals(CheckDBUtil.getFrameConfig("usermanage_user_password_validdays"))) {
                isPass = false;
            }
        }

        return isPass;
    }
}
