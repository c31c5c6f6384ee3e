/*
 * Rule check that records the upgrade advice for jackson-databind, then returns what
 * CheckJarInfoUtil.getJarVersionResult reports for that jar against the "2.11.2-e1+" requirement.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * EPCheck-SECURITY-JAR-005<br/>
 * 校验点：jackson-databind远程代码执行漏洞整改<br/>
 * 
 */
public class SecurityJackson
{
    @CheckRule(checkId = "EPCheck-SECURITY-JAR-005", checkName = "Jackson-databind远程代码执行漏洞整改", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object jackson() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-JAR-005",
                "升级jackson-databind包版本至2.11.2-e1版本及以上版本，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=35741bf2-6d18-474a-970a-73c3969c8221\" target=\"_blank\">整改详情</a>。");
        // The pass result comes entirely from the jar-version helper, and the trailing true flag
        // is passed through unchanged.
        return CheckJarInfoUtil.getJarVersionResult("jackson-databind", "2.11.2-e1+", true);
    }
}
