/*
 * Sorts script entries in place by the version string at index 0 of each array and returns the
 * same list, leaving null or empty lists unchanged. Dotted versions come first, then versions
 * containing digits, then those without, with "init" last.
 */
package com.quaralia.check.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CheckFrameScriptOrderUtil {

	/**
	 * 根据版本号获取比较
	 * @param scriptVersionList
	 * @return
	 */
	public static List<String[]> versionOrder(List<String[]> scriptVersionList) {
		if (scriptVersionList != null && !scriptVersionList.isEmpty()) {
			// 版本比较排序脚本
			Collections.sort(scriptVersionList, new Comparator<String[]>() {
				@Override
				public int compare(String[] item1, String[] item2) {
					Integer id1 = 0;
					Integer id2 = 0;
					String version1 = item1[0];
					String version2 = item2[0];
					// "init" against anything else always puts "init" second, and two "init"
					// entries compare equal.
					if ("init".equals(version1) || "init".equals(version2)) {
						return version1.equals(version2) ? 0 : "init".equals(version2) ? -1 : 1;
					} else if (version2.indexOf('.') != -1) {
						if (version1.indexOf('.') == -1) {
							return 1;
						} else {
							return version1.equals(version2) ? 0
									: CheckJarInfoUtil.isInCheckVersionRange(version2, version1 + "+") ? 1 : -1;
						}
					} else if (CheckStringUtil.isNum(version2)
							|| CheckStringUtil.isNotEmpty(CheckStringUtil.getNum(version2))) {
						if (version1.indexOf('.') != -1) {
							return -1;
						} else if (CheckStringUtil.isEmpty(CheckStringUtil.getNum(version1))) {
							return 1;
						}
						if (CheckStringUtil.isNum(version1)) {
							id1 = Integer.parseInt(version1);
						} else {
							id1 = Integer.parseInt(CheckStringUtil.getNum(version1));
						}
						if (CheckStringUtil.isNum(version2)) {
							id2 = Integer.parseInt(version2);
						} else {
							id2 = Integer.parseInt(CheckStringUtil.getNum(version2));
						}
						// The larger number sorts first. For example, "12" against "3" gives
						// 3.compareTo(12) = -1, so "12" goes ahead.
						return id2.compareTo(id1);
					} else if (CheckStringUtil.isEmpty(CheckStringUtil.getNum(version2))) {
						// 两项都不含数字时不分先后
						return version1.indexOf('.') == -1 && CheckStringUtil.isEmpty(CheckStringUtil.getNum(version1)) ? 0
								: -1;
					}
					return id2.compareTo(id1);
				}

			});
		}
		return scriptVersionList;
	}
}
