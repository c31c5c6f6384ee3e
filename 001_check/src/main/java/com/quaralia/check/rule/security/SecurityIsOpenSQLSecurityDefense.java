/*
 * Rule check that records the remediation detail, then reads isOpen_SQLSecurityDefense from the
 * security properties file. It returns true unless that switch is present, not open and set to a
 * non-empty value.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckStringUtil;

/**
 * EPCheck-SECURITY-CONF-005<br/>
 * 校验点：sql注入防护<br/>
 * 
 */
public class SecurityIsOpenSQLSecurityDefense
{
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-005", checkName = "开启SQL注入的防护 ", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object isOpenSQLSecurityDefense() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-005",
                "EpointSecurityConfig.properties中需要打开isOpen_SQLSecurityDefense开关,从而开启SQL注入的防护。查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=ef9151c1-b5c9-47cb-aafe-7c24c864b7ed\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // sql注入防护
        if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpen_SQLSecurityDefense")) {
            if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isOpen_SQLSecurityDefense")
                    && !CheckStringUtil.isEmpty(
                            CheckFileUtil.getConfigValue("EpointSecurityConfig", "isOpen_SQLSecurityDefense"))) {
                isPass = false;
            }
        }
        return isPass;
    }
}
