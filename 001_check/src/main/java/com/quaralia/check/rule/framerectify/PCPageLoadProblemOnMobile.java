/*
 * Verifies that, for specific frame versions, the frame action and SSO authenticator jars meet
 * minimum releases. The frame version with its service-pack suffix removed selects which jars and
 * thresholds apply. Each jar that falls short records a detail message under this check's id and
 * marks the result failed, and the remaining checks in that case still run. Frame versions that
 * have no case, or an empty version, pass.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.common.SourceCodeManagementType;
import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

/**
 * PC端页面无法调取到数据，加载不出数据 【QA-T-KJ-2021-007】 针对框架下的不同版本分别给出解决方式
 */
public class PCPageLoadProblemOnMobile
{
    @CheckRule(checkId = "PCPageLoadProblemOnMobile", checkName = "[QA-T-KJ-2021-007]移动端访问PC端页面无法加载数据", checkDetail = "", checkType = "framerectify"
            , firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object check() {
        // Kept as a flag instead of returning early, so that every failing jar in a case gets its
        // own detail message.
        boolean isPass = true;
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        if (CheckStringUtil.isNotEmpty(frameVersion)) {
            switch (frameVersion) {
                case "9.4.1":
                    // Declared inside this case but, by switch scoping, reused through assignment
                    // in the 9.4.2 case below. Moving that case above this one would leave these
                    // variables undeclared there.
                    String requireFrameActionVersion = "9.4.1-sp3";
                    String svnVersion = "79630";
                    // The trailing + turns the release into a minimum, checked together with the
                    // svn revision threshold. The same revision is reused for the SSO jar check
                    // below.
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-frame-action", requireFrameActionVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("PCPageLoadProblemOnMobile",
                                "当前epoint-frame-action包需要更新到" + requireFrameActionVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    String ssoAuthVersion = "3.1.0-sp3";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("PCPageLoadProblemOnMobile",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                // Example: a frame reported as 9.4.2 lands here and needs the frame action jar at
                // 9.4.2-sp3 or newer with svn 79604 or higher, and the SSO jar at 3.2.0-sp3 or
                // newer.
                case "9.4.2":
                    requireFrameActionVersion = "9.4.2-sp3";
                    svnVersion = "79604";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-frame-action", requireFrameActionVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("PCPageLoadProblemOnMobile",
                                "当前epoint-frame-action包需要更新到" + requireFrameActionVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    ssoAuthVersion = "3.2.0-sp3";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("PCPageLoadProblemOnMobile",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                // This release is checked against the jar's Build-Time, passed with the GIT
                // source-management value, instead of an svn revision. Only the SSO jar is checked
                // here.
                case "9.5.0":
                    String version = "3.3.0-sp1";
                    String date = "2021-06-09 09:38:20.209";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", version + "+", date, SourceCodeManagementType.GIT.getValue())) {
                        RulesCheckInfo.setResultDetail("PCPageLoadProblemOnMobile",
                                "当前epoint-sso-authenticator包需要更新到" + version + "+且包Build-Time在" + date + "后，请检查");
                        isPass = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // Also true for frame versions this rule does not cover.
        return isPass;
    }
}
