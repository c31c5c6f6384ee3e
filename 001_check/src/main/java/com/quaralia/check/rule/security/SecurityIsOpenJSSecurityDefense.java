/*
 * Rule check that records the remediation detail under its check id, then reads the
 * isOpen_JSSecurityDefense switch from the security properties file and returns a Boolean pass
 * result.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckStringUtil;

/**
 * EPCheck-SECURITY-CONF-002<br/>
 * 校验点：xss防护<br/>
 * 
 */
public class SecurityIsOpenJSSecurityDefense
{
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-002", checkName = "开启XSS注入的防护 ", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object isOpenJSSecurityDefense() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-002",
                "EpointSecurityConfig.properties中需要打开isOpen_JSSecurityDefense开关，从而开启XSS注入的防护。查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=f74c1421-6e13-4b38-870c-b6bcee698113\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // xss防护
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpen_JSSecurityDefense")) {
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isOpen_JSSecurityDefense")
                    && !CheckStringUtil.isEmpty(
                            CheckFileUtil.getConfigValue("EpointSecurityConfig", "isOpen_JSSecurityDefense"))) {
                isPass = false;
            }
        }
        return isPass;
    }
}
