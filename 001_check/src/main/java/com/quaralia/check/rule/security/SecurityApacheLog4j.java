/*
 * Passes the Log4j check when log4j-core is at 2.13.3 or later, setting the upgrade advice first
 * so it is on record whatever the result.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * log4j 检测项
 */
public class SecurityApacheLog4j {

    @CheckRule(checkId = "EPCheck-SECURITY-JAR-001", checkName = "Apache Log4j 反序列化远程代码执行漏洞", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object apacheLog4j() {
        String checkId = "EPCheck-SECURITY-JAR-001";
        RulesCheckInfo.setResultDetail(checkId, "请升级Log4j相关包到 2.13.3版本及以上版本,查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=c406f229-d18c-44e8-a7cb-ce3e3b2fa32d\" target=\"_blank\">整改详情</a>。");
        // The boolean from the version test is the verdict itself, and no detail naming the found
        // version is added.
        return CheckJarInfoUtil.getJarVersionResult("log4j-core", "2.13.3+", true);
    }
}
