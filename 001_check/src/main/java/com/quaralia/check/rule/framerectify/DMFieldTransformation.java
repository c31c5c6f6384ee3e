/*
 * Checks that a 9.4.2 frame carries the epoint-common jar at 9.4.2+ with svn revision 74615 or
 * later. Any other frame version, and an empty one, passes. On failure a detail message is stored
 * under the check id and false is returned.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

public class DMFieldTransformation
{
    /**
     * 
     * checkKeyCode=dmfieldtransformation
     * checkDesc=[QA-T-KJ-2011-001]DM数据库SOA新增应用，字段类型转换问题
     * checkImportance=
     * checkRemark=
     * checkMenu=
     * checkType=framerectify
     * checkFirstMenu=整改检测
     * checkSecondMenu=框架共性整改
     * 
     */
    @CheckRule(checkId = "dmfieldtransformation", checkName = "[QA-T-KJ-2011-001]DM数据库SOA新增应用，字段类型转换问题", checkDetail = "", checkType = "framerectify", firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object dMFieldTransformation() {
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        // The switch runs only past this guard, since switching on a null String throws
        // NullPointerException; an empty version goes straight to return true.
        if (CheckStringUtil.isNotEmpty(frameVersion)) {

            switch (frameVersion) {
                case "9.4.2":
                    if (!CheckJarInfoUtil.getJarVersionResult("epoint-common", "9.4.2+", "74615")) {
                        RulesCheckInfo.setResultDetail("dmfieldtransformation",
                                "当前epoint-common包需要更新到9.4.2以上且svn版本号74615+，请检查");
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
