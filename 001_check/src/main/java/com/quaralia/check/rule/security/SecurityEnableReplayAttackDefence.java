/*
 * Checks replay attack defence in two blocks. In the first group of version ranges, the
 * enableReplayAttackDefence properties key must exist and be open. From 9.4.1, the frame setting
 * security_replayattack_defense_enable must be "1". A version matched by both blocks ends with the
 * result of the second block.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckDBUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

/**
 * 重放攻击防护
 * 
 *
 */
public class SecurityEnableReplayAttackDefence {
    
    /**
     * 1.检查重放攻击防护是否启用
     * 
     */
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-017", checkName = "重放攻击拦截", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object enableReplayAttackDefence() {
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-017", "系统重放攻击防护需要开启，查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=f14eefcd-a3c8-4b85-af39-7552c18d8d25\" target=\"_blank\">整改详情</a>。");
        boolean isPass = true;
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.3.4+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.11+", true)
                || CheckJarInfoUtil.isInFrameCheckVersionRange("9.1.19+", true)) {
            if (!CheckFileUtil.checkConfigIsExist("epointframe", "enableReplayAttackDefence")) {
                // A missing key adds a detail line naming it; a closed key fails with only the
                // general text.
                RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-017", "当前检测问题：epointframe.properties中enableReplayAttackDefence配置缺失，请补全；");
                isPass = false;
            }else if (!CheckFileUtil.checkConfigIsOpen("epointframe", "enableReplayAttackDefence")) {
                isPass = false;
            }
        }
        if(CheckJarInfoUtil.isInFrameCheckVersionRange("9.4.1+")){
            if (!CheckFileUtil.checkConfigIsOpen("epointframe", "security_replayattack_defense_enable")) {
                isPass = false;
            }
            // This assignment replaces isPass, so on 9.4.1+ the returned value depends only on the
            // database setting; the properties check just above and any failure from the first
            // block do not change it.
            isPass = "1".equals(CheckDBUtil.getFrameConfig("security_replayattack_defense_enable"));
        }
        return isPass;
    }
}
