/*
 * Fails the Ant check when the ant jar falls in either vulnerable range, 1.9.14 and below or
 * 1.10.0 through 1.10.7. The upgrade advice is set before the test, so it accompanies any outcome.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * Ant检测项
 */
public class SecurityAnt {

    @CheckRule(checkId = "EPCheck-SECURITY-JAR-008", checkName = "Apache Ant敏感信息泄露漏洞整改", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object ant() {
        String checkId = "EPCheck-SECURITY-JAR-008";
        RulesCheckInfo.setResultDetail(checkId, "请升级ant包至1.9版本中1.9.15及以上版本或者1.10版本中1.10.8版本及以上版本, 查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=fbf9057c-a21d-49da-84a0-f82fd1e51ce8\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // A true result here means the jar matches a vulnerable range and so fails the check; for
        // example, 1.10.5 matches the second range.
        if (CheckJarInfoUtil.getJarVersionResult("ant", "1.9.14-") || CheckJarInfoUtil.getJarVersionResult("ant", "1.10.0~1.10.7")) {
            isPass = false;
        }

        return isPass;
    }
}
