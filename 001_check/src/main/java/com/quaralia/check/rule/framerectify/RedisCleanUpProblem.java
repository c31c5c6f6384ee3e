/*
 * Fails the check when a 9.4.2 frame has a utils jar older than 9.4.2-sp3 or below the svn
 * revision threshold, and records a detail message before returning false. Every other frame
 * version, or an empty one, passes with true.
 */
package com.quaralia.check.rule.framerectify;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

/**
 * [QA-T-KJ-2021-004]redis过期的订阅数据无法自动清理
 * [QA-T-KJ-2021-006]SM4工具类整改
 */
public class RedisCleanUpProblem
{

    @CheckRule(checkId = "redisCleanUpProblem", checkName = "[QA-T-KJ-2021-004]redis过期的订阅数据，无法自动清理" + "[QA-T" + "-KJ-2021-006]SM4工具类整改", checkDetail = "", checkType = "framerectify"
            , firstLevelMenu = "整改检测", secondLevelMenu = "框架共性整改")
    public Object redisCleanUpProblem() {
        String frameVersion = CheckVersionUtil.getFrameVersionWithoutSP();
        if (CheckStringUtil.isNotEmpty(frameVersion)) {
            String version = "9.4.2";
            // Appended to the version to form 9.4.2-sp3, which the trailing + then makes a
            // minimum.
            String figure = "-sp3";
            String svn = "79109";
            if (version.equals(frameVersion)) {
                if (!CheckJarInfoUtil.getJarVersionResult("epoint-utils", version + figure + "+", svn)) {
                    RulesCheckInfo.setResultDetail("redisCleanUpProblem",
                            "当前epoint-utils包需要更新到" + version + figure + "+且svn版本号" + svn + "+，请检查");
                    // Returns at once, because this is the only jar the rule checks.
                    return false;
                }
            }
        }
        return true;
    }

}
