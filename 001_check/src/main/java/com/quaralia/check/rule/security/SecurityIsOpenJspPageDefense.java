/*
 * Rule check for the isOpenJspPageDefense switch in the security properties file. It is applied
 * only when the frame version matches the "9.2+" range, and any other version passes.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;

/**
 * EPCheck-SECURITY-CONF-007<br/>
 * 校验点：开启jsp检测<br/>
 * 
 */
public class SecurityIsOpenJspPageDefense
{
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-007", checkName = "开启jsp检测", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object isOpenJspPageDefense() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-007",
                "EpointSecurityConfig.properties中需要打开isOpenJspPageDefense开关, 查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=c99628b1-5955-400b-b0b4-97d8b0548cf7\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.2+")) {
            // Unlike the XSS and SQL checks, a missing key fails here and records a more specific
            // message asking for the key to be added.
            if (!CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpenJspPageDefense")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-007", "当前检测问题：EpointSecurityConfig.properties安全配置文件中缺失isOpenJspPageDefense开关，请补全；");
                isPass = false;
            }
            
            else if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isOpenJspPageDefense")
                    && !CheckStringUtil
                            .isEmpty(CheckFileUtil.getConfigValue("EpointSecurityConfig", "isOpenJspPageDefense"))) {
                isPass = false;
            }
        }
        return isPass;
    }
}
