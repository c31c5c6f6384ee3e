/*
 * Checks three CXF jars against minimum versions and marks a failure for each one that falls
 * short. General upgrade advice is set first. Each failing jar then sets its own problem message
 * under the same check id.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * cxf 检测项
 */
public class SecurityCXF {

    @CheckRule(checkId = "EPCheck-SECURITY-JAR-009", checkName = "Apache CXF 信息泄露漏洞整改", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object cxf() {
        String checkId = "EPCheck-SECURITY-JAR-009";
        RulesCheckInfo.setResultDetail(checkId, "请升级cxf-rt-frontend-jaxws、cxf-rt-ws-security版本为3.2.14及以上，cxf-rt-transports-http版本为3.2.14.e1及以上，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=53e203a3-a76d-4798-9234-42c937fd9d4c\" target=\"_blank\">整改详情</a>。");
        // The three tests run in sequence with no early return, so every jar that falls short gets
        // its own message.
        boolean isPass = true;
        if (!CheckJarInfoUtil.getJarVersionResult("cxf-rt-frontend-jaxws", "3.2.14+", true)) {
            RulesCheckInfo.setResultDetail(checkId, "当前检测问题：cxf-rt-frontend-jaxws包版本不满足；");
            isPass = false;
        }
        if (!CheckJarInfoUtil.getJarVersionResult("cxf-rt-ws-security", "3.2.14+", true)) {
            RulesCheckInfo.setResultDetail(checkId, "当前检测问题：cxf-rt-ws-security包版本不满足；");
            isPass = false;
        }
        // The transport jar has a higher floor, 3.2.14.e1, than the plain 3.2.14 required of the
        // other two.
        if (!CheckJarInfoUtil.getJarVersionResult("cxf-rt-transports-http", "3.2.14.e1+", true)) {
            RulesCheckInfo.setResultDetail(checkId, "当前检测问题：cxf-rt-transports-http包版本不满足；");
            isPass = false;
        }

        return isPass;
    }
}
