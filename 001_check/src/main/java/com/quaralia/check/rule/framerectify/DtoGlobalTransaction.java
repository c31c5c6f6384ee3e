/*
 * On frames that CheckJarInfoUtil places in the 9.4.1-sp1 range, requires the
 * dto_global_transaction config value to equal true; outside that range the check always passes. A
 * mismatch stores a detail message under the check id and returns false.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;

public class DtoGlobalTransaction {


    /**
     * checkKeyCode=dtoGlobalTransaction
     * checkDesc=[QA-T-KJ-2004-002]9.4.1-sp1全局事务失效问题
     * checkImportance=
     * checkRemark=
     * checkMenu=
     * checkType=framerectify
     * checkFirstMenu=整改检测
     * checkSecondMenu=框架共性整改
     * checkParam1=
     * checkParam2=
     * checkParam3=
     * checkResult=
     */
    @CheckRule(checkId = "dtoGlobalTransaction", checkName = "[QA-T-KJ-2004-002]9.4.1-sp1全局事务失效问题", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object dtoGlobalTransaction() {
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.4.1-sp1")) {
            String dto_global_transaction = CheckFileUtil.getConfigValue("dto_global_transaction");
            // The expected literal comes first and the value read from config second, compared
            // with the EQ expression; only a value that checkValue judges equal to true passes.
            if (!CheckFileUtil.checkValue("true", dto_global_transaction, CheckFileUtil.ExpressionEnum.EQ)) {
                RulesCheckInfo.setResultDetail("dtoGlobalTransaction",
                        "当前epointframe.properties中dto_global_transaction没有配置为true，请检查");
                return false;
            }
        }
        return true;
    }

}
