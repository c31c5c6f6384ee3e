/*
 * Rule check for file-upload protection, which can be switched on either by the frame's database
 * setting or by isOpenUploadCheck in the security properties file. For the three listed version
 * ranges it requires exactly one of the two to be on, with the database setting preferred. For
 * other versions it only looks at the properties switch. A detail message is recorded as each
 * failing case is found.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * EPCheck-SECURITY-CONF-015<br/>
 * 校验点：文件上传防护 (9.2.11/9.3.3/9.4.1)<br/>
 * 
 */
public class SecurityIsOpenUploadCheck
{
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-015", checkName = "文件上传防护 ", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object isOpenUploadCheck() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-015",
                "请开启文件上传防护，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=056a2f33-31e5-4ef7-8561-ee8092ed9d38\" target=\"_blank\">整改详情</a>。");
        
        boolean isPass = true;
        // The "9.2.11+" and "9.3.3+" ranges are called with an extra true flag while "9.4.1+" is
        // not, and a match on any one of them selects the two-source branch.
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.11+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.3.3+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.4.1+")) {
            // 后台管理开启附件上传防御
            isPass = "1".equals(CheckDBUtil.getFrameConfig("security_attachupload_defense_enable"));
            // 如果配置文件内有开关, 只能打开一个开关
            if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpenUploadCheck")) {
                // Both switches on fails, and only the file switch on passes. If the key is absent
                // or closed, the result stays as the database value, so database "1" with no key
                // passes.
                if (CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isOpenUploadCheck")) {
                    if (isPass) {
                        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-015",
                                "当前检测问题： (后台管理|系统设置)/安全配置里已经开启附件上传防御, EpointSecurityConfig.properties中isOpenUploadCheck可以关闭，不要同时配置；");
                        isPass = false;
                    }
                    else {
                        isPass = true;
                    }
                }
            }

            // 如果两个方式都没有开启
            if (!isPass) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-015", "当前检测问题： (后台管理|系统设置)/安全配置里需要开启附件上传防御(优先) "
                        + "；如果没有也可以在EpointSecurityConfig.properties中开启isOpenUploadCheck开关。");
            }
        }
        else {
            if (CheckFileUtil.checkConfigIsExist("EpointSecurityConfig", "isOpenUploadCheck")) {
                if (!CheckFileUtil.checkConfigIsOpen("EpointSecurityConfig", "isOpenUploadCheck")) {
                    RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-015",
                            "当前检测问题：EpointSecurityConfig.properties中需要开启isOpenUploadCheck开关；");
                    isPass = false;
                }
            }
        }
        
        return isPass;
    }
}
