/*
 * Rule EPCheck-SECURITY-FILE-003 probes a fixed list of files and directories under two path
 * prefixes and reports each one still present. The same twelve relative paths are checked under
 * each prefix in the same order, giving twenty-four existence checks. Each check is independent: a
 * hit adds a detail message naming the path and clears isPass. No check returns early, so the
 * report lists every leftover rather than only the first. The method returns true only when none
 * of the paths exist.
 */
package com.quaralia.check.rule.security;

import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;

/**
 * 删除多余文件
 * 
 * 
 */
public class SecurityUseless {
    /**
     * Root for the first copy of the path list, joined to each suffix by plain string
     * concatenation, so the trailing slash is required; e.g. "fui/" + "gulpfile.js" gives
     * "fui/gulpfile.js".
     */
    private static final String PATHPREFIX1 = "fui/";
    /**
     * Second root, the same tree nested under frame/; every suffix checked under fui/ is checked
     * here too.
     */
    private static final String PATHPREFIX2 = "frame/fui/";

    /**
     * Declared to return Object; the boolean isPass is autoboxed to Boolean on return.
     */
    @CheckRule(checkId = "EPCheck-SECURITY-FILE-003",
        checkName = "删除fui目录下面多余文件",
        checkDetail = "",
        checkType = "sec",
        firstLevelMenu = "整改检测",
        secondLevelMenu = "安全检测整改",
        thirdLevelMenu = "文件检测")
    public Object useless() {
        // The remediation link message is passed first, ahead of the header and the path list.
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                "查看<a href=\"https://kb.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?"
                        + "RowGuid=186cadd2-9124-4f13-861d-a62c29f353c6\"" + " target=\"_blank\">整改详情</a>。");
        // The header tells the reader that an empty list below means everything was removed, so it
        // is passed before any per-path message.
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003", "当前未删除多余文件如下（为空表示都删除了）：");
        // Stays true only if all twenty-four checks miss; one hit is enough to fail, and later
        // hits keep it false.
        boolean isPass = true;
        // Directories and files are probed through the same call; only the message text tells them
        // apart, with 目录 for directories and 文件 for files.
        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "pages/test")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "pages/test目录未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "pages/skinTest")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "pages/skinTest目录未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "js/miniui/ext")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "js/miniui/ext目录未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        // From here on the suffixes name single files rather than directories. Each message
        // repeats the full prefixed path, so the same suffix reported under both roots stays
        // distinguishable.
        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "js/epoint/epoint.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "js/epoint/epoint.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "js/dist/miniui.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "js/dist/miniui.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "js/miniui/miniui.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "js/miniui/miniui.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "js/common.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "js/common.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "js/commondto.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "js/commondto.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "js/autoUpdateCache.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "js/autoUpdateCache.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        // The last three checks in this block cover build-tooling files at the root of the prefix:
        // gulpfile.js, package.json and package-lock.json.
        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "gulpfile.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "gulpfile.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "package.json")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "package.json文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX1 + "package-lock.json")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX1 + "package-lock.json文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        // This block mirrors the first suffix for suffix, using PATHPREFIX2. A path added to or
        // removed from one block must also be changed in the other to keep both roots covered.
        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "pages/test")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "pages/test目录未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "pages/skinTest")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "pages/skinTest目录未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "js/miniui/ext")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "js/miniui/ext目录未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "js/epoint/epoint.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "js/epoint/epoint.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "js/dist/miniui.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "js/dist/miniui.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "js/miniui/miniui.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "js/miniui/miniui.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "js/common.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "js/common.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "js/commondto.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "js/commondto.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "js/autoUpdateCache.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "js/autoUpdateCache.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "gulpfile.js")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "gulpfile.js文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "package.json")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "package.json文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }

        if (CheckFileUtil.checkFileExists(PATHPREFIX2 + "package-lock.json")) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-FILE-003",
                    PATHPREFIX2 + "package-lock.json文件未删除，请检查 (删除前建议备份)；");
            isPass = false;
        }
        // For example, if only frame/fui/package.json is present, one path message is passed and
        // the result is false.
        return isPass;

    }
}
