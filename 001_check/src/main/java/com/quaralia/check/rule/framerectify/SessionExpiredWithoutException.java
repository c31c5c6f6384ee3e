/*
 * Fails the check when a 9.2.11 frame has an SSO authenticator jar older than 1.1.0-sp1 or below
 * svn revision 78991, and records a detail message under this check's id before returning false.
 * Any other frame version, or an empty one, passes with true.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

/**
 * [QA-T-KJ-2021-003]session过期,未做异常处理 检验epoint-sso-authenticator
 */
public class SessionExpiredWithoutException
{
    @CheckRule(checkId = "sessionExpiredWithoutException", checkName = "[QA-T-KJ-2021-003]session过期,未做异常处理", checkDetail = "", checkType = "framerectify"
            , firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object sessionExpiredWithoutException() {
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        if (CheckStringUtil.isNotEmpty(frameVersion)) {
            String version = "9.2.11";
            String ssoAuthVersion = "1.1.0-sp1";
            String svn = "78991";
            // Only an exact match on the stripped frame version triggers the jar check; the
            // threshold values above are set up even when it does not match.
            if (version.equals(frameVersion)) {
                if (!CheckJarInfoUtil.getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svn)) {
                    RulesCheckInfo.setResultDetail("sessionExpiredWithoutException",
                            "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svn + "+，请检查");
                    return false;
                }
            }
        }
        return true;
    }
}
