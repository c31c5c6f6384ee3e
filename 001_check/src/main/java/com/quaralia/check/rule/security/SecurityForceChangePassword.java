/*
 * Checks that the framework forces users to change the default password. It reads a different
 * frame config key depending on the framework version range.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

public class SecurityForceChangePassword {

    /**
     * 开启默认密码强制修改
     */
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-001", checkName = "开启默认密码强制修改", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object forceChangePassword() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-001",
                "请开启默认密码强制修改，查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=362df08a-54a4-4ca1-b52d-794de661a3a0\" target=\"_blank\">整改详情</a>。");

        // Only a failing range check clears this flag; nothing sets it back.
        boolean isPass = true;

        // 9.1-9.3 开启
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.3")) {
            // Anything other than exactly "1", including a null value, fails the rule.
            if (!"1".equals(CheckDBUtil.getFrameConfig("ForceChangePassword"))) {
                isPass = false;
            }
        }

        // 9.4+ 开启
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.4+")) {
            if (!"1".equals(CheckDBUtil.getFrameConfig("usermanage_user_password_forcechange"))) {
                isPass = false;
            }
        }

        return isPass;
    }
}
