/*
 * Decides whether a project's framework jars are recent enough for the framework version it runs,
 * as one check rule with the id frameHistoryRectify. The one method reads the framework version
 * string through CheckVersionUtil and picks the matching case from a fixed table of version
 * strings. For each jar listed under that case, it asks CheckJarInfoUtil.getJarVersionResult with
 * the jar name and a minimum version, plus either a revision string or, for jedis, the flag true.
 * Every failing jar records a detail message in RulesCheckInfo under the rule id and clears the
 * pass flag. The method returns that flag and keeps no state of its own between calls.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

/**
 * 框架历史更新修复
 */
public class FrameHistoryRectify
{
    /**
     * Returns a Boolean boxed as Object. It is true when the version is empty, when it matches no
     * case, or when every listed jar passes, and false as soon as one jar check fails. The checkId
     * here is the same literal passed to every setResultDetail call below, so the detail messages
     * are filed under this rule; renaming the id means changing all of those literals too. The
     * menu fields file the rule under rectification checks and framework common-issue
     * rectification, and checkDetail is left empty.
     */
    @CheckRule(checkId = "frameHistoryRectify",
            checkName = "框架历史共性问题整改",
            checkDetail = "",
            checkType = "framerectify",
            firstLevelMenu = "整改检测",
            secondLevelMenu = "框架共性整改")
    public Object frameJarUpdate() {
        // Starts true and is only ever set to false. One failing jar is enough to fail the rule,
        // and a later passing check cannot turn it back to true.
        boolean isPass = true;
        // The switch matches this string exactly, with no prefix or range test. A value such as
        // "9.1.18-security" therefore selects its own case and gets a different jar list from
        // plain "9.1.18".
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        // An empty version skips every check, and the method returns true with no detail recorded.
        // A Java switch on a null String throws NullPointerException, so this test has to stay
        // ahead of the switch.
        if (CheckStringUtil.isNotEmpty(frameVersion)) {
            // Each case lists the jars to check for one framework version. Inside a case the
            // checks are separate if statements with no early exit, so every failing jar gets its
            // own message rather than only the first one. Every case ends in break; without it, a
            // version would fall through and also be judged against the next case's jars and
            // minimums.
            switch (frameVersion) {
                // For example, with version "9.1.14", suppose only Epoint.Frame.Utils fails its
                // check. The first two ifs do nothing, the third records one message naming that
                // jar, and the method returns false. If all three pass, nothing is recorded and it
                // returns true.
                case "9.1.14":
                    // The arguments are the jar name, the minimum version and the revision that
                    // the message calls the svn revision; the comparison itself happens inside
                    // CheckJarInfoUtil. Each message repeats both values as literal text, so
                    // changing a version or revision here means changing the message beside it as
                    // well, or users are told the wrong target.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.1.14", "59850")) {
                        // Each failing jar makes its own call with the same id. A project on
                        // 9.1.14 that fails all three jars therefore produces three calls for
                        // frameHistoryRectify, each naming one jar.
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.1.14且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.1.14", "59850")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.1.14且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.1.14", "59850")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.1.14且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    break;
                // Checks the same three jars with the same revision, 59850, as 9.1.14; only the
                // version string differs.
                case "9.1.15":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.1.15", "59850")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.1.15且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.1.15", "59850")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.1.15且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.1.15", "59850")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.1.15且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    break;
                // Here the jars do not share a revision. bizlogic and action need 59074, while
                // Epoint.Frame.Utils needs 63706, so each call carries its own number and they
                // cannot be merged into one value.
                case "9.1.16":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.1.16", "59074")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.1.16且svn版本号59074+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.1.16", "59074")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.1.16且svn版本号59074+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.1.16", "63706")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.1.16且svn版本号63706+，请检查");
                        isPass = false;
                    }
                    break;
                // Uses three different revisions: 61227 for bizlogic, 59850 for action and 59031
                // for Frame.Utils. Revisions do not rise with the framework version from case to
                // case, so each case's numbers must be read on their own and not inferred from its
                // neighbours.
                case "9.1.18":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.1.18", "61227")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.1.18且svn版本号61227+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.1.18", "59850")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.1.18且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.1.18", "59031")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.1.18且svn版本号59031+，请检查");
                        isPass = false;
                    }
                    break;
                // Only epoint-basic-bizlogic is checked for this security build. Its minimum
                // version names an sp level and ends in a plus sign, unlike the plain 9.1.x
                // minimums above, and the string is passed on unchanged.
                case "9.1.18-security":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.1.18-security-sp1+", "63847")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.1.18-security-sp1+且svn版本号63847+，请检查");
                        isPass = false;
                    }
                    break;
                // Same three jars as the 9.1 cases. bizlogic needs revision 65834, while action
                // and Frame.Utils share 59849.
                case "9.2.7":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.7", "65834")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.2.7且svn版本号65834+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.2.7", "59849")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.2.7且svn版本号59849+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.2.7", "59849")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.2.7且svn版本号59849+，请检查");
                        isPass = false;
                    }
                    break;
                // Again three jars, each with its own revision: 67257, 66844 and 59934.
                case "9.2.8":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.8", "67257")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.2.8且svn版本号67257+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.2.8", "66844")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.2.8且svn版本号66844+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.2.8", "59934")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.2.8且svn版本号59934+，请检查");
                        isPass = false;
                    }
                    break;
                // From 9.2.9 on, the 9.2 minimum versions name an sp level, here sp6+, and a
                // fourth check on jedis is added after the three framework jars.
                case "9.2.9":
                    // bizlogic needs revision 66422, while action and Frame.Utils below share
                    // 59838.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.9-sp6+", "66422")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.2.9-sp6+且svn版本号66422+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.2.9-sp6+", "59838")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.2.9-sp6+且svn版本号59838+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.2.9-sp6+", "59838")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.2.9-sp6+且svn版本号59838+，请检查");
                        isPass = false;
                    }
                    // Calls the overload that takes true in place of a revision string. Its
                    // message covers two cases, a version that is too low and one that cannot be
                    // read, and asks for 3.1.0.e2, matching the 3.1.0.e2+ minimum passed here.
                    if (!CheckJarInfoUtil.getJarVersionResult("jedis", "3.1.0.e2+", true)) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前jedis包版本号过低或无法获取版本号，请检查并升级至3.1.0.e2版本");
                        isPass = false;
                    }
                    break;
                // Same four-check shape as 9.2.9, but at sp2+ and with revisions 65864, 64765 and
                // 64377 for the three framework jars.
                case "9.2.10":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.10-sp2+", "65864")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.2.10-sp2+且svn版本号65864+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.2.10-sp2+", "64765")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.2.10-sp2+且svn版本号64765+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.2.10-sp2+", "64377")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.2.10-sp2+且svn版本号64377+，请检查");
                        isPass = false;
                    }
                    // Identical to the jedis checks in 9.2.9 and 9.2.11. Raising the required
                    // jedis version means editing all three calls and their messages together.
                    if (!CheckJarInfoUtil.getJarVersionResult("jedis", "3.1.0.e2+", true)) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前jedis包版本号过低或无法获取版本号，请检查并升级至3.1.0.e2版本");
                        isPass = false;
                    }
                    break;
                // Adds epoint-workflow-bizlogic alongside the usual three jars and jedis, which
                // makes five checks, the most of any 9.2 case.
                case "9.2.11":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.11-sp1+", "65883")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-bizlogic包需要更新到9.2.11-sp1+且svn版本号65883+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-action", "9.2.11-sp1+", "64770")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-basic-action包需要更新到9.2.11-sp1+且svn版本号64770+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.Utils", "9.2.11-sp1+", "64612")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前Epoint.Frame.Utils包需要更新到9.2.11-sp1+且svn版本号64612+，请检查");
                        isPass = false;
                    }
                    // The workflow jar shares the sp1+ minimum with the jars above but has its own
                    // revision, 63242.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-bizlogic", "9.2.11-sp1+", "63242")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-workflow-bizlogic包需要更新到9.2.11-sp1+且svn版本号63242+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("jedis", "3.1.0.e2+", true)) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前jedis包版本号过低或无法获取版本号，请检查并升级至3.1.0.e2版本");
                        isPass = false;
                    }
                    break;
                // The 9.3 and 9.4 cases check a different set of jar names, such as
                // epoint-message-impl, epoint-utils and epoint-common. The 9.1 and 9.2 jar names
                // are not checked for these versions.
                case "9.3.2":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-message-impl", "9.3.2-sp3+", "64347")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-message-impl包需要更新到9.3.2-sp3+且svn版本号64347+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-utils", "9.3.2-sp3+", "59847")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-utils包需要更新到9.3.2-sp3+且svn版本号59847+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", "9.3.2-sp3+", "60841")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-common包需要更新到9.3.2-sp3+且svn版本号60841+，请检查");
                        isPass = false;
                    }
                    break;
                // Mixes two sp levels. The ui, utils and frame-action jars need 9.3.3-sp3+ at
                // revision 59797, while the organ, message, common and action jars need
                // 9.3.3-sp4+, each with its own revision.
                case "9.3.3":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-ui-impl", "9.3.3-sp3+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-ui-impl包需要更新到9.3.3-sp3+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-ui-api", "9.3.3-sp3+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-ui-api包需要更新到9.3.3-sp3+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-utils", "9.3.3-sp3+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-utils包需要更新到9.3.3-sp3+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-frame-action", "9.3.3-sp3+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-frame-action包需要更新到9.3.3-sp3+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    // From here to the end of the case, the minimum version moves up to
                    // 9.3.3-sp4+.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-organ-impl", "9.3.3-sp4+", "65883")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-organ-impl包需要更新到9.3.3-sp4+且svn版本号65883+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-organ-api", "9.3.3-sp4+", "65010")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-organ-api包需要更新到9.3.3-sp4+且svn版本号65010+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-message-impl", "9.3.3-sp4+", "65010")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-message-impl包需要更新到9.3.3-sp4+且svn版本号65010+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", "9.3.3-sp4+", "59881")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-common包需要更新到9.3.3-sp4+且svn版本号59881+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-action", "9.3.3-sp4+", "64781")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-action包需要更新到9.3.3-sp4+且svn版本号64781+，请检查");
                        isPass = false;
                    }
                    break;
                // Nine checks. All need 9.3.3-security-sp1+ except epoint-common at the end, which
                // needs security-sp2+. Most share revision 59153; organ-impl needs 60226 and
                // message-impl needs 60007.
                case "9.3.3-security":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-action", "9.3.3-security-sp1+", "59153")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-action包需要更新到9.3.3-security-sp1+且svn版本号59153+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-utils", "9.3.3-security-sp1+", "59153")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-utils包需要更新到9.3.3-security-sp1+且svn版本号59153+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-attachfile-impl", "9.3.3-security-sp1+", "59153")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-attachfile-impl包需要更新到9.3.3-security-sp1+且svn版本号59153+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-organ-impl", "9.3.3-security-sp1+", "60226")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-organ-impl包需要更新到9.3.3-security-sp1+且svn版本号60226+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-ui-impl", "9.3.3-security-sp1+", "59153")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-ui-impl包需要更新到9.3.3-security-sp1+且svn版本号59153+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-ui-api", "9.3.3-security-sp1+", "59153")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-ui-api包需要更新到9.3.3-security-sp1+且svn版本号59153+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-frame-action", "9.3.3-security-sp1+", "59153")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-frame-action包需要更新到9.3.3-security-sp1+且svn版本号59153+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-message-impl", "9.3.3-security-sp1+", "60007")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-message-impl包需要更新到9.3.3-security-sp1+且svn版本号60007+，请检查");
                        isPass = false;
                    }
                    // The only check in this case at security-sp2+, and its revision, 65355, is
                    // the highest in this case.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", "9.3.3-security-sp2+", "65355")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-common包需要更新到9.3.3-security-sp2+且svn版本号65355+，请检查");
                        isPass = false;
                    }
                    break;
                // Checks only epoint-common. Its minimum "9.3.4+" names no sp level.
                case "9.3.4":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", "9.3.4+", "64500")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-common包需要更新到9.3.4+且svn版本号64500+，请检查");
                        isPass = false;
                    }
                    break;
                // Spans three sp levels. The first seven jars need 9.4.1-sp1+, epoint-common needs
                // sp2+, and epoint-action needs sp3+. Revisions vary per jar, with frame-action at
                // 59800 and message-impl at 59850 instead of the 59797 the others share.
                case "9.4.1":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-ui-impl", "9.4.1-sp1+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-ui-impl包需要更新到9.4.1-sp1+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-ui-api", "9.4.1-sp1+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-ui-api包需要更新到9.4.1-sp1+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-utils", "9.4.1-sp1+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-utils包需要更新到9.4.1-sp1+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-frame-action", "9.4.1-sp1+", "59800")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-frame-action包需要更新到9.4.1-sp1+且svn版本号59800+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-organ-impl", "9.4.1-sp1+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-organ-impl包需要更新到9.4.1-sp1+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-attachfile-impl", "9.4.1-sp1+", "59797")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-attachfile-impl包需要更新到9.4.1-sp1+且svn版本号59797+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-message-impl", "9.4.1-sp1+", "59850")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-message-impl包需要更新到9.4.1-sp1+且svn版本号59850+，请检查");
                        isPass = false;
                    }
                    // Raises the sp level to sp2+, with revision 66618.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", "9.4.1-sp2+", "66618")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-common包需要更新到9.4.1-sp2+且svn版本号66618+，请检查");
                        isPass = false;
                    }
                    // The last check of this case, and the only one at sp3+, with revision 66816.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-action", "9.4.1-sp3+", "66816")) {
                        RulesCheckInfo.setResultDetail("frameHistoryRectify",
                                "当前epoint-action包需要更新到9.4.1-sp3+且svn版本号66816+，请检查");
                        isPass = false;
                    }
                    break;
                // Any version string without a case, such as "9.2.12" or "9.3.1", runs no check,
                // records nothing and leaves isPass true. Adding a version means adding a case
                // above this default.
                default:
                    break;
            }
        }
        // Autoboxed to Boolean because the method returns Object. The value is never null and is
        // false exactly when at least one jar check in the chosen case failed.
        return isPass;
    }
}
