/*
 * Fails one security rule when the self-check jar is below the required version or when its
 * servlet is exempt from login. After recording the remediation text, it runs both checks in turn,
 * so both problem messages can be recorded under the same check id. checkNoNeedAuth compares the
 * SSO client's no-auth page list with the CheckServlet url-pattern read from web.xml.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.Arrays;

public class SecurityEpointcheck {

    @CheckRule(checkId = "EPCheck-SECURITY-JAR-002", checkName = "框架自检工具版本及免登录检查", checkDetail = "", checkType = "sec",
            firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "jar包检测")
    public Object epointCheck() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-JAR-002",
                "请升级epoint-check到4.2.1-20210514版本及以上版本，并且去掉免登录配置。查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=69607e96-f4d4-421f-a365-b44b67f3bdc6\" target=\"_blank\">整改详情</a>。");

        // Each failed check only clears this flag, so true means both checks passed.
        boolean isPass = true;

        // 自检工具版本
        if (!CheckJarInfoUtil.getJarVersionResult("epoint-check", "4.2.1-20210514+", true)) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-JAR-002", "当前检测问题：自检工具版本不满足。");
            isPass = false;
        }

        // 免登录配置
        if (checkNoNeedAuth()) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-JAR-002", "当前检测问题：自检工具免登录配置需要删除。");
            isPass = false;
        }

        return isPass;
    }

    /**
     * 检查是否存在免登录配置项，且web.xml配置自检工具
     */
    public boolean checkNoNeedAuth() {
        // 检查配置文件
        String noNeedAuthPages = CheckFileUtil.getConfigValue("EpointSSOClient", "NoNeedAuthPages");
        if (CheckStringUtil.isNotEmpty(noNeedAuthPages)) {
            // 检查web.xml中配置的自检工具address是否为免登录配置项中的配置
            String url = CheckFileUtil.getWebXmlConfigNodeValue("servlet-mapping", "servlet-name", "CheckServlet",
                    "url-pattern");
            if (CheckStringUtil.isNotEmpty(url)) {
                if (url.indexOf("/*") != -1) {
                    String rootPageUrl = url.substring(1, url.indexOf('*'));
                    if (Arrays.asList(noNeedAuthPages.split(";")).contains(rootPageUrl)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
