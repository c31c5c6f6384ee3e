/*
 * Checks the database jar, and on the 9.4.1 and 9.3.3 to 9.3.4 versions also the
 * epoint-workflow-impl jar. Each jar is held to a minimum version and svn revision chosen by the
 * frame version without its SP suffix. The 9.4.x and 9.3.x cases test epoint-database, while the
 * 9.2.x and 9.1.18-security cases test Epoint.Frame.DataBase. Unlike the other rules here, a
 * failure only clears isPass, so every jar listed for a version is checked, and each failure
 * writes its detail message before the single return. Unlisted versions, and an empty version,
 * pass.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

public class DaoFindOptimise {


    /**
     * checkKeyCode=daoFindOptimise
     * checkDesc=[QA-T-KJ-2008-001]dao的find查询优化整改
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
    @CheckRule(checkId = "daoFindOptimise", checkName = "[QA-T-KJ-2008-001]dao的find查询优化整改", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object daoFindOptimise() {
        // Starts as passing and is only ever set to false, so one failing jar decides the result
        // whatever the other jar reports.
        boolean isPass = true;
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        if (CheckStringUtil.isNotEmpty(frameVersion)) {

            // Cases match the exact string, so 9.3.3 and 9.3.3-security are separate branches with
            // different floors: 9.3.3 needs sp4+ and 9.3.3-security needs security-sp2+.
            switch (frameVersion) {
                // 9.4.2 checks only epoint-database and is the one case with revision 69549; every
                // other epoint-database and Epoint.Frame.DataBase check uses 69473.
                case "9.4.2":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-database", "9.4.2-sp1+", "69549")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-database包需要更新到9.4.2-sp1+且svn版本号69549+，请检查");
                        isPass = false;
                    }

                    break;
                case "9.4.1":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-database", "9.4.1-sp3+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-database包需要更新到9.4.1-sp3+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    // This check runs even when the database check above failed. If both fail,
                    // setResultDetail is called twice with the same key, and which message is kept
                    // depends on RulesCheckInfo.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.4.1-sp3+", "67512")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-workflow-impl包需要更新到9.4.1-sp3+且svn版本号67512+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.3.4":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-database", "9.3.4-sp1+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-database包需要更新到9.3.4-sp1+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    // The workflow floor here is revision 67447, shared with 9.3.3 and
                    // 9.3.3-security, while 9.4.1 needs 67512; the same pairs appear in
                    // delLogicOptimise.
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.3.4-sp1+", "67447")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-workflow-impl包需要更新到9.3.4-sp1+且svn版本号67447+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.3.3":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-database", "9.3.3-sp4+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-database包需要更新到9.3.3-sp4+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.3.3-sp4+", "67447")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-workflow-impl包需要更新到9.3.3-sp4+且svn版本号67447+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.3.3-security":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-database", "9.3.3-security-sp2+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-database包需要更新到9.3.3-security-sp2+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-workflow-impl", "9.3.3-security-sp2+", "67447")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-workflow-impl包需要更新到9.3.3-security-sp2+且svn版本号67447+，请检查");
                        isPass = false;
                    }
                    break;
                // From 9.3.2 downward only the database jar is checked, with no
                // epoint-workflow-impl requirement.
                case "9.3.2":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-database", "9.3.2-sp4+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前epoint-database包需要更新到9.3.2-sp4+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    break;
                // For 9.2.x frames the jar is looked up under the name Epoint.Frame.DataBase
                // rather than epoint-database, so the artifact name depends on the version.
                case "9.2.11":
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.DataBase", "9.2.11-sp1+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前Epoint.Frame.DataBase包需要更新到9.2.11-sp1+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    break;
                // For example, on 9.2.10 a jar that fails the 9.2.10-sp2+ and 69473 test sets
                // isPass to false, and the method returns false at the end.
                case "9.2.10":
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.DataBase", "9.2.10-sp2+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前Epoint.Frame.DataBase包需要更新到9.2.10-sp2+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    break;
                case "9.2.9":
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.DataBase", "9.2.9-sp6+", "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前Epoint.Frame.DataBase包需要更新到9.2.9-sp6+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    break;

                case "9.1.18-security":
                    if (!CheckJarInfoUtil.getJarVersionResult("Epoint.Frame.DataBase", "9.1.18-security-sp1+",
                            "69473")) {
                        RulesCheckInfo.setResultDetail("daoFindOptimise",
                                "当前Epoint.Frame.DataBase包需要更新到9.1.18-security-sp1+且svn版本号69473+，请检查");
                        isPass = false;
                    }
                    break;
                // Versions with no case, such as 9.3.1, leave isPass true.
                default:
                    break;
            }
        }
        // The result is returned as a boxed Boolean inside Object, as the other rules return
        // theirs.
        return isPass;

    }

}
