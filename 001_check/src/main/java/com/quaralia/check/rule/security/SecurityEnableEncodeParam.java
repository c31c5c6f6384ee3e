/*
 * Checks that URL parameter encoding is switched on. For 9.1 to 9.3, the enableEncodeParam key in
 * the epointframe properties must exist and be open. For 9.4 and later, the frame setting
 * security_urlparam_encode_enable must be "1". Versions in neither range pass.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 参数加密功能
 * 
 *
 */
public class SecurityEnableEncodeParam {

    /**
     * 1.系统参数加密开关
     * 
     */
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-020", checkName = "参数加密功能", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object enableEncodeParam() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-020", "系统url参数加密需要开启，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=37a7e842-8227-4baf-9520-5f801e9426c5\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.3")) {
            // A missing key adds an extra detail line asking for it; a key that is present but
            // closed fails with only the general text.
            if (!CheckFileUtil.checkConfigIsExist("epointframe", "enableEncodeParam")) {
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-020", "当前检测问题：当前系统epointframe.properties中没有enableEncodeParam配置，请先补充；");
                isPass = false;
            }
            else if (!CheckFileUtil.checkConfigIsOpen("epointframe", "enableEncodeParam")) {
                isPass = false;
            }

        }
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.4+")) {
            // Compared as a string, so any other value or a missing setting fails.
            if (!"1".equals(CheckDBUtil.getFrameConfig("security_urlparam_encode_enable"))) {
                isPass = false;
            }
        }
        return isPass;
    }

}
