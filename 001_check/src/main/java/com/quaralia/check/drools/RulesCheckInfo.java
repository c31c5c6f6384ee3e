/*
 * Static store of text results keyed by rule name, with every write guarded by one shared lock.
 */
package com.quaralia.check.drools;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存规则校验结果
 * 
 *
 */
public class RulesCheckInfo {
	/**
	 * 存储每条规则的最终执行结果
	 */
	public static Map<String, String> resultInfos = null;

	/** 利用静态变量锁定 */
	public static Object lock = new Object();

	public static void setResultDetail(String ruleName, String checkResult) {
		// 保证校验结果数据缓存的一致性
		synchronized (lock) {
			// The map is created on the first write after class load or after a reset.
			if (resultInfos == null) {
				resultInfos = new HashMap<String, String>();
			}

			Map<String, String> map = new HashMap<String, String>();

			if (resultInfos.containsKey(ruleName)) {
				String oldValue = resultInfos.get(ruleName);
				// Repeated results for the same rule are joined with an HTML line break: A then B
				// gives "A<br/> B".
				map.put(ruleName, oldValue + "<br/> " + checkResult);
			} else {
				map.put(ruleName, checkResult);
			}

			RulesCheckInfo.resultInfos.putAll(map);
		}
	}

	public static void resetResultInfos() {
		// 保证resultInfos的一致性
		synchronized (lock) {
			resultInfos = null;
		}
	}

}
