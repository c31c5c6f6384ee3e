/*
 * Checks, for each frame version, that the common and SSO authenticator jars have reached minimum
 * releases, and adds further jars for some versions. Each switch case pairs a release floor with
 * an svn revision threshold, or with a Build-Time threshold for 9.5.0. Every failed jar writes its
 * own detail under this check's id and clears isPass. Checking continues after a failure, so all
 * shortfalls in a case are reported. Versions with no case, or an empty version, pass.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.common.SourceCodeManagementType;
import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

/**
 * [QA-T-KJ-2021-008]redis数据清理问题（补充）
 */
public class RedisCleanUpProblemPlus
{

    @CheckRule(checkId = "redisCleanUpProblemPlus", checkName = "[QA-T-KJ-2021-008]redis数据清理问题（补充）", checkDetail = "", checkType = "framerectify"
            , firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object check() {
        // Any failed jar check sets this to false and nothing resets it, so a single failure fails
        // the whole rule.
        boolean isPass = true;
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        if (CheckStringUtil.isNotEmpty(frameVersion)) {
            // Labels are exact string matches, so a suffixed version such as 9.3.3-oa reaches only
            // its own case and never the plain 9.3.3 one.
            switch (frameVersion) {
                case "9.3.3":
                    // requireCommonVersion, svnVersion and ssoAuthVersion are declared in this
                    // first case and reused through assignment in every later case, so this case
                    // has to stay first in the switch.
                    String requireCommonVersion = "9.3.3-sp4";
                    String svnVersion = "79500";
                    // In every svn-based case the common jar uses the revision floor 79500, and
                    // must be at the required release or newer, as the trailing + signals.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", requireCommonVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-common包需要更新到" + requireCommonVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    String ssoAuthVersion = "9.3.2-sp4";
                    // Reassigned before the SSO check because the SSO jar has its own revision
                    // floor of 79641. Without this line, the SSO jar would be tested against the
                    // common jar's 79500.
                    svnVersion = "79641";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.3.3-oa":
                    // Unlike the other cases, the common floor here is the bare 9.3.3-oa release,
                    // with no service-pack suffix.
                    requireCommonVersion = "9.3.3-oa";
                    svnVersion = "79500";
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", requireCommonVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-common包需要更新到" + requireCommonVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    // For this variant the SSO floor is a 9.3.4 release, not a 9.3.3 one.
                    ssoAuthVersion = "9.3.4-sp1";
                    svnVersion = "79641";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.3.3-security":
                    requireCommonVersion = "9.3.3-security-sp2";
                    svnVersion = "79500";
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", requireCommonVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-common包需要更新到" + requireCommonVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    // SSO authenticator numbering does not follow the frame version:
                    // 9.3.3-security requires 2.0.0-sp2, while 9.4.0 requires 3.0.0-sp1.
                    ssoAuthVersion = "2.0.0-sp2";
                    svnVersion = "79641";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.3.4":
                    requireCommonVersion = "9.3.4-sp2";
                    svnVersion = "79500";
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", requireCommonVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-common包需要更新到" + requireCommonVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    ssoAuthVersion = "2.1.0-sp2";
                    svnVersion = "79641";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.4.0":
                    // Example: a frame reported as 9.4.0 needs the common jar at 9.4.0-sp1 or
                    // newer with svn 79500 or higher, and the SSO jar at 3.0.0-sp1 or newer with
                    // svn 79641 or higher. Failing both adds two details and returns false.
                    requireCommonVersion = "9.4.0-sp1";
                    svnVersion = "79500";
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", requireCommonVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-common包需要更新到" + requireCommonVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    ssoAuthVersion = "3.0.0-sp1";
                    svnVersion = "79641";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.4.1":
                    requireCommonVersion = "9.4.1-sp3";
                    svnVersion = "79500";
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", requireCommonVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-common包需要更新到" + requireCommonVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    ssoAuthVersion = "3.1.0-sp3";
                    // This is the same 79641 SSO floor used in every svn case; only the release
                    // floor changes from version to version.
                    svnVersion = "79641";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                // Only this case also checks the utils jar, so three separate checks here can each
                // add a detail.
                case "9.4.2":
                    requireCommonVersion = "9.4.2-sp3";
                    svnVersion = "79500";
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", requireCommonVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-common包需要更新到" + requireCommonVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    ssoAuthVersion = "3.2.0-sp3";
                    svnVersion = "79641";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    // utils
                    String requireUtilsVersion = "9.4.2-sp3";
                    // The utils jar floor of 79470 is lower than the common jar's. It must be set
                    // after the SSO check has used 79641, not before.
                    svnVersion = "79470";
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-utils", requireUtilsVersion + "+", svnVersion)) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-utils包需要更新到" + requireUtilsVersion + "+且svn版本号" + svnVersion + "+，请检查");
                        isPass = false;
                    }
                    break;
                // Git-built releases use a Build-Time timestamp as the second threshold, passed
                // with the GIT source-management value. In this case the frame service jar is
                // checked in place of the common jar.
                case "9.5.0":
                    // git，按包的Build-Time校验
                    String requireServiceVersion = "9.5.0-sp1";
                    String date = "2021-06-09 11:26:49.905";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-frame-service", requireServiceVersion + "+", date, SourceCodeManagementType.GIT.getValue())) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-frame-service包需要更新到" + requireServiceVersion + "+且包Build-Time在" + date + "后，请检查");
                        isPass = false;
                    }
                    ssoAuthVersion = "3.3.0-sp1";
                    // Reassigned so the SSO jar is held to its own Build-Time threshold, which is
                    // later than the frame service jar's.
                    date = "2021-06-10 15:30:40.839";
                    if (!CheckJarInfoUtil
                            .getJarVersionResult("epoint-sso-authenticator", ssoAuthVersion + "+", date, SourceCodeManagementType.GIT.getValue())) {
                        RulesCheckInfo.setResultDetail("redisCleanUpProblemPlus",
                                "当前epoint-sso-authenticator包需要更新到" + ssoAuthVersion + "+且包Build-Time在" + date + "后，请检查");
                        isPass = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // Also true for frame versions outside the listed cases.
        return isPass;
    }

}
