/*
 * Checks that a project on one of nine listed framework releases carries a patched jar for the
 * unlimited image-verification-code size issue. The framework version, without its service-pack
 * suffix, selects a switch case. Each case asks CheckJarInfoUtil whether one named jar meets a
 * minimum service-pack version and the revision number the message cites. On failure it records
 * remediation text under the check id and returns false. A blank version, or a release with no
 * case, falls through to a pass.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

/**
 * 图片验证码大小无限制检测项
 */
public class VerifyCodeLimit {

    @CheckRule(checkId = "verifycodelimit", checkName = "[ESVD-2020-001-00152]图片验证码大小无限制漏洞", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object verifyCodeLimit() {
        // Matches the annotation's checkId; the detail text is stored under this key.
        String checkId = "verifycodelimit";
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        // Guards the switch, because switching on a null String throws NullPointerException, so a
        // missing version ends in a pass.
        if (CheckStringUtil.isNotEmpty(frameVersion)) {
            switch (frameVersion) {
                case "9.2.9":
                    // For 9.2.x releases the business-logic jar is checked; on 9.2.9, for example,
                    // it must reach 9.2.9-sp6 or later with revision 70894 or later.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.9-sp6+", "70894")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-basic-bizlogic包需要更新到9.2.9-sp6+且svn版本号70894+，请检查");
                        return false;
                    }
                    break;
                case "9.2.10":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.10-sp2+", "70899")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-basic-bizlogic包需要更新到9.2.10-sp2+且svn版本号70899+，请检查");
                        return false;
                    }
                    break;
                case "9.2.11":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-basic-bizlogic", "9.2.11-sp1+", "70915")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-basic-bizlogic包需要更新到9.2.11-sp1+且svn版本号70915+，请检查");
                        return false;
                    }
                    break;
                // From 9.3.2 on, a different jar is tested, so the artifact name changes along
                // with the thresholds.
                case "9.3.2":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-dto", "9.3.2-sp4+", "70932")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-dto包需要更新到9.3.2-sp4+且svn版本号70932+，请检查");
                        return false;
                    }
                    break;
                case "9.3.3":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-dto", "9.3.3-sp4+", "70934")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-dto包需要更新到9.3.3-sp4+且svn版本号70934+，请检查");
                        return false;
                    }
                    break;
                // The security edition is a separate exact string, so a "9.3.3-security" version
                // never takes the plain 9.3.3 case.
                case "9.3.3-security":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-dto", "9.3.3-security-sp2+", "70937")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-dto包需要更新到9.3.3-security-sp2+且svn版本号70937+，请检查");
                        return false;
                    }
                    break;
                case "9.3.4":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-dto", "9.3.4-sp1+", "70939")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-dto包需要更新到9.3.4-sp1+且svn版本号70939+，请检查");
                        return false;
                    }
                    break;
                case "9.4.1":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-dto", "9.4.1-sp3+", "70940")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-dto包需要更新到9.4.1-sp3+且svn版本号70940+，请检查");
                        return false;
                    }
                    break;
                case "9.4.2":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-dto", "9.4.2-sp1+", "71007")) {
                        RulesCheckInfo.setResultDetail(checkId, "当前epoint-dto包需要更新到9.4.2-sp1+且svn版本号71007+，请检查");
                        return false;
                    }
                    break;
            }
        }

        // Reached by passing versions and by any release absent from the switch, such as 9.4.3,
        // which is reported as a pass.
        return true;
    }
}
