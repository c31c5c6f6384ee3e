/*
 * Checks that the epoint-organ-impl jar is recent enough for the running frame version. The frame
 * version, read without its SP suffix, selects one required jar version and svn revision for
 * 9.4.2, 9.4.1 or 9.3.3. Any other version, and an empty one, passes. A failing jar stores a
 * detail message under the check id through RulesCheckInfo and returns false; otherwise the method
 * returns true.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

public class AccessSideIncrementalSynchronization {


    /**
     * checkKeyCode=accesssideincrementalsynchronization
     * checkDesc=[QA-T-KJ-2021-001]接入端增量同步问题
     * checkImportance=
     * checkRemark=
     * checkMenu=
     * checkType=framerectify
     * checkFirstMenu=整改检测
     * checkSecondMenu=框架共性整改
     * checkParamSplit=
     * checkParam1=
     * checkParam2=
     * checkParam3=
     * checkParam4=
     * checkResult=
     */
    @CheckRule(checkId = "accesssideincrementalsynchronization", checkName = "[QA-T-KJ-2021-001]接入端增量同步问题", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object accessSideIncrementalSynchronization() {
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        // An empty version returns true before the switch, so it is treated like an unlisted
        // version; a switch on a null String would throw NullPointerException.
        if (CheckStringUtil.isEmpty(frameVersion)) {
            return true;
        }
        // Matching is on the exact string. For example, 9.4.1 requires 9.4.1-sp3+ with revision
        // 79116, while 9.3.4 falls to default and passes.
        switch (frameVersion) {
            case "9.4.2":
                if (!CheckJarInfoUtil.getJarVersionResult("epoint-organ-impl", "9.4.2-sp3+", "79106")) {
                    // The first argument repeats the checkId given in the annotation, so the
                    // message is filed under this rule's id.
                    RulesCheckInfo.setResultDetail("accesssideincrementalsynchronization",
                            "当前epoint-organ-impl包需要更新到9.4.2-sp3+且svn版本号79106+，请检查");
                    return false;
                }
                break;
            case "9.4.1":
                if (!CheckJarInfoUtil.getJarVersionResult("epoint-organ-impl", "9.4.1-sp3+", "79116")) {
                    RulesCheckInfo.setResultDetail("accesssideincrementalsynchronization",
                            "当前epoint-organ-impl包需要更新到9.4.1-sp3+且svn版本号79116+，请检查");
                    return false;
                }
                break;
            case "9.3.3":
                if (!CheckJarInfoUtil.getJarVersionResult("epoint-organ-impl", "9.3.3-sp4+", "78946")) {
                    RulesCheckInfo.setResultDetail("accesssideincrementalsynchronization",
                            "当前epoint-organ-impl包需要更新到9.3.3-sp4+且svn版本号78946+，请检查");
                    return false;
                }
                break;
            default:
                break;
        }
        return true;

    }
}
