/*
 * Checks that the hideJQueryVersion frame setting is on. Frameworks at 9.2.9+ or 9.3.3+ get a
 * stricter rule than 9.4+.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

public class SecurityHideJQueryVersion {
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-016", checkName = "隐藏jQuery版本号", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object HideJQueryVersion() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-016",
                "请隐藏jquery版本号,查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=988266ab-d6e2-47ca-8f59-4da95b3dbaf5\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // 9.2.9+ 或 9.3.3+ 需为“true”
        if ((CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.9+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.3.3+", true))
                && !"true".equals(CheckDBUtil.getFrameConfig("hideJQueryVersion"))) {
            isPass = false;
        }
        // 9.4+（配置存在 &&没有打开）
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.4+")
                && CheckDBUtil.checkFrameConfigIsExist("hideJQueryVersion")
                && !"true".equals(CheckDBUtil.getFrameConfig("hideJQueryVersion"))) {
            isPass = false;
        }

        // Both blocks run, and either one alone can clear the pass flag.
        return isPass;
    }
}
