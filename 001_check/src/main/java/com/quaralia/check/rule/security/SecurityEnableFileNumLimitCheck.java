/*
 * Passes unless the framework is in one of the listed version ranges and the frame setting
 * security_upload_filenum_check_enable is not "1"; the remediation text is recorded on every run.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 附件数量校验
 *
 */
public class SecurityEnableFileNumLimitCheck {

    @CheckRule(checkId = "EPCheck-SECURITY-CONF-024", checkName = "附件上传数量校验", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object enableFileNumLimitCheck() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-024",
                "请开启附件上传数量校验开关，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=af48b841-b8c5-439f-9e3c-7c5d5dccff82\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        // The first three ranges are called with a second true argument and the 9.5.0+ range
        // without it; a match on any one of them runs the check.
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.11+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.3.3+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.4.1+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.5.0+")) {
            // A missing setting also fails, since equals on null gives false.
            if (!"1".equals(CheckDBUtil.getFrameConfig("security_upload_filenum_check_enable"))) {
                isPass = false;
            }
        }
        return isPass;
    }
}
