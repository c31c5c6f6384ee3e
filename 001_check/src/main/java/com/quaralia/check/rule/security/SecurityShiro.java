/*
 * Rule check that records the Shiro upgrade advice and returns the jar-version helper's result for
 * shiro-core against the "1.7.1+" requirement.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * EPCheck-SECURITY-JAR-003<br/>
 * 校验点：Apache Shiro 权限绕过漏洞整改<br/>
 * 
 */
public class SecurityShiro
{
    @CheckRule(checkId = "EPCheck-SECURITY-JAR-003", checkName = "Apache Shiro 权限绕过漏洞整改", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object shiro() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-JAR-003",
                "请升级shiro至1.7.1版本及以上版本，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=82e74b2d-b27e-42d9-8df2-db500b6669a1\" target=\"_blank\">整改详情</a>。");
        // The artifact looked up is shiro-core, and the pass value is whatever the helper returns,
        // with true given as its third argument.
        return CheckJarInfoUtil.getJarVersionResult("shiro-core", "1.7.1+", true);
    }
}
