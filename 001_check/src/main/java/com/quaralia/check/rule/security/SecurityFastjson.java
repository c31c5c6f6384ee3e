/*
 * Fails a security rule when the project's fastjson jar is below the required version. It picks
 * the threshold by the kind of version string found.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;

public class SecurityFastjson {

    @CheckRule(checkId = "EPCheck-SECURITY-JAR-007", checkName = "fastjson远程代码执行漏洞", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object fastjson() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-JAR-007",
                "请升级fastjson到1.2.70 版本及以上版本，查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=677abf79-fcd5-4733-bf67-4b3d9f2fea9b\" target=\"_blank\">整改详情</a>。");

        // sec版本的fastjson需满足sec10+
        if (CheckJarInfoUtil.jarInfos != null && CheckJarInfoUtil.jarInfos.containsKey("fastjson")) {
            String version = CheckJarInfoUtil.jarInfos.get("fastjson").get("version");
            // Any version containing "sec" is compared to sec10+ instead. A version without it,
            // such as 1.2.60, goes on to the 1.2.70+ check.
            if (CheckStringUtil.isNotEmpty(version) && version.indexOf("sec") != -1) {
                return CheckJarInfoUtil.getJarVersionResult("fastjson", "sec10+", true);
            }
        }

        return CheckJarInfoUtil.getJarVersionResult("fastjson", "1.2.70+", true);
    }
}
