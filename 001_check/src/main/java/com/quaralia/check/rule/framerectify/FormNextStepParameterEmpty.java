/*
 * Checks the epoint-sso-authenticator jar against a minimum version and svn revision chosen by a
 * 9.2.9, 9.2.10 or 9.2.11 frame version, read without its SP suffix. The jar has its own
 * numbering, so the required versions are 1.1.0-sp1+, 1.0.0-sp1+ and 9.3.1-sp3+ rather than frame
 * versions. The first failure stores its message under the check id and returns false. Every other
 * frame version, and an empty one, passes.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

public class FormNextStepParameterEmpty {


    /**
     * checkKeyCode=formnextstepparameterempty
     * checkDesc=[QA-T-KJ-2021-002]表单送下一步参数为空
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
    @CheckRule(checkId = "formnextstepparameterempty", checkName = "[QA-T-KJ-2021-002]表单送下一步参数为空", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object formNextStepParameterEmpty() {
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        // An empty version skips the switch and returns true; a switch on a null String would
        // throw NullPointerException.
        if (CheckStringUtil.isNotEmpty(frameVersion)) {

            switch (frameVersion) {
                case "9.2.11":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-sso-authenticator", "1.1.0-sp1+", "78991")) {
                        RulesCheckInfo.setResultDetail("formnextstepparameterempty",
                                "当前epoint-sso-authenticator包需要更新到1.1.0-sp1且svn版本号78991+，请检查");
                        return false;
                    }
                    break;
                case "9.2.10":
                    // For example, a 9.2.10 frame needs the jar at 1.0.0-sp1+ with revision 79123,
                    // while 9.2.11 needs 1.1.0-sp1+ with 78991, so a newer frame is not paired
                    // with a higher revision.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-sso-authenticator", "1.0.0-sp1+", "79123")) {
                        RulesCheckInfo.setResultDetail("formnextstepparameterempty",
                                "当前epoint-sso-authenticator包需要更新到1.0.0-sp1+且svn版本号79123+，请检查");
                        return false;
                    }
                    break;
                case "9.2.9":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-sso-authenticator", "9.3.1-sp3+", "79122")) {
                        RulesCheckInfo.setResultDetail("formnextstepparameterempty",
                                "当前epoint-sso-authenticator包需要更新到9.3.1-sp3+且svn版本号79122+，请检查");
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
