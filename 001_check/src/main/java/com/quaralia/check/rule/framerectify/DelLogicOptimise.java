/*
 * Checks that epoint-workflow-impl meets the minimum version and svn revision for frames 9.4.1,
 * 9.3.4, 9.3.3 and 9.3.3-security, with the version read without its SP suffix. These floors match
 * the workflow checks in daoFindOptimise: 9.4.1-sp3+ with 67512, and the 9.3 versions with 67447.
 * The first failing check stores its message under the check id and returns false at once. Other
 * versions, including 9.4.2, and an empty version pass.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

public class DelLogicOptimise {


    /**
     * checkKeyCode=delLogicOptimise
     * checkDesc=[QA-T-KJ-2005-001]角色模块权限丢失问题[QA-T-KJ-2006-001]框架删除逻辑优化整改(补充)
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
    @CheckRule(checkId = "delLogicOptimise", checkName = "[QA-T-KJ-2005-001]角色模块权限丢失问题[QA-T-KJ-2006-001]框架删除逻辑优化整改(补充)", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object delLogicOptimise() {
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        // Only a non-empty version reaches the switch; switching on a null String would throw
        // NullPointerException.
        if (CheckStringUtil.isNotEmpty(frameVersion)) {

            switch (frameVersion) {
                // For example, frame 9.4.1 with a jar that fails the 9.4.1-sp3+ and 67512 test
                // returns false here, while the same jar on frame 9.4.2 has no case and passes.
                case "9.4.1":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.4.1-sp3+", "67512")) {
                        RulesCheckInfo.setResultDetail("delLogicOptimise",
                                "当前epoint-workflow-impl包需要更新到9.4.1-sp3+且svn版本号67512+，请检查");
                        return false;
                    }
                    break;
                case "9.3.4":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.3.4-sp1+", "67447")) {
                        RulesCheckInfo.setResultDetail("delLogicOptimise",
                                "当前epoint-workflow-impl包需要更新到9.3.4-sp1+且svn版本号67447+，请检查");
                        return false;
                    }
                    break;
                case "9.3.3":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.3.3-sp4+", "67447")) {
                        RulesCheckInfo.setResultDetail("delLogicOptimise",
                                "当前epoint-workflow-impl包需要更新到9.3.3-sp4+且svn版本号67447+，请检查");
                        return false;
                    }
                    break;
                // The security line is matched as its own string and needs security-sp2+ rather
                // than the sp4+ asked of plain 9.3.3.
                case "9.3.3-security":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.3.3-security-sp2+", "67447")) {
                        RulesCheckInfo.setResultDetail("delLogicOptimise",
                                "当前epoint-workflow-impl包需要更新到9.3.3-security-sp2+且svn版本号67447+，请检查");
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;

    }
}
