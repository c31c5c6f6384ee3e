/*
 * Rule check for the login verification-code switch openVerifyCode in the SSO client properties.
 * It is applied only for frame versions matching "9.2.10+", "9.3.3-security+" or "9.4.1+", and all
 * other versions pass.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * EPCheck-SECURITY-CONF-018<br/>
 * 校验点：验证码<br/>
 */
public class SecurityOpenVerifyCode
{
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-018", checkName = "开启登录验证码功能", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object openVerifyCode() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-018",
                "EpointSSOClient.properties中需要打开openVerifyCode开关，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=aca30a25-25dd-4130-baba-dda2250d9f92\" target=\"_blank\">整改详情</a>。");
        
        boolean isPass = true;
        // The first two ranges carry an extra true flag and the third does not, and any single
        // match enables the check.
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.10+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.3.3-security+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.4.1+")) {
            
            // A missing key records a request to add it but leaves isPass true, so only a present
            // key that is not open fails the check.
            if (!CheckFileUtil.checkConfigIsExist("EpointSSOClient", "openVerifyCode")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-018",
                        "当前检测问题：EpointSSOClient.properties中缺失openVerifyCode配置，请先补全;");
            }
            else if (!CheckFileUtil.checkConfigIsOpen("EpointSSOClient", "openVerifyCode")) {
                isPass = false;
            }
        }
        return isPass;
    }
}
