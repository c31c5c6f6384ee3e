/*
 * Records the remediation text and returns whatever CheckJarInfoUtil.getJarVersionResult reports
 * for the Epoint.Frame.Security jar against "9.3.2-20190306+", passing true as the third argument.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 安全模块版本检测
 * 
 *
 */
public class SecurityEpointFrameSecurity {

    /**
     * 1.安全模块版本检测
     * 
     */
    @CheckRule(checkId = "EPCheck-SECURITY-JAR-004", checkName = "安全模块版本检查", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object epointFrameSecurity() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-JAR-004", "请升级Epoint.Frame.Security.jar包至20190306版本及以上版本，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=a358acd6-21fc-42ed-a361-dea5235dee3c\" target=\"_blank\">整改详情</a>。");
        // No version gate is applied in this class; pass or fail is entirely the utility's result.
        return CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Security", "9.3.2-20190306+", true);
    }
}
