/*
 * Rule EPCheck-SECURITY-CONF-013 reads a frame configuration value to decide whether clients are
 * shown detailed error messages. It picks the key by framework version range and passes only when
 * the matching key is "0" or, for 9.4+, absent.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 隐藏具体报错信息
 * 
 * 
 */
public class SecurityShowErrorMsgClient {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-013",
        checkName = "隐藏具体报错信息",
        checkDetail = "",
        checkType = "sec",
        firstLevelMenu = "整改检测",
        secondLevelMenu = "安全检测整改",
        thirdLevelMenu = "配置检测")
    public Object showErrorMsgClient() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-013",
                "请隐藏具体报错信息，查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?"
                        + "RowGuid=ac7f26fa-4513-4bf2-8de9-145802c62b8c\"" + " target=\"_blank\">整改详情</a>。");
        // Starts as passing, so a version outside both ranges passes; each branch can only turn it
        // false.
        boolean isPass = true;
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.3")) {
            // A missing value fails here, because "0".equals(null) is false.
            if (!"0".equals(CheckDBUtil.getFrameConfig("showErrorMsgClient"))) {
                isPass = false;
            }
        }

        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.4+")) {
            if (CheckDBUtil.checkFrameConfigIsExist("ui_errormsg_show")
                    && !"0".equals(CheckDBUtil.getFrameConfig("ui_errormsg_show"))) {
                isPass = false;
            }
        }
        return isPass;
    }
}
