/*
 * Reduces the SqlService script check to one BasicInfoModel that lists the dateDir of every script
 * whose check text marks it as not updated.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.SqlService;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CheckSql implements BasicInfoApi {

	@Override
	public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request) {
		List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
		List<Map<String, String>> sqlList = new SqlService().checkSql(null);
		StringBuffer unUpdateSql = new StringBuffer();
		if (sqlList != null && !sqlList.isEmpty()) {
			for (Map<String, String> map : sqlList) {
				// A row counts only when its check text contains 未更新 and does not contain 无需更新.
				// Null rows and empty check text are skipped.
				if (map != null && CheckStringUtil.isNotEmpty(map.get("check"))
						&& map.get("check").indexOf("无需更新") == -1 && map.get("check").indexOf("未更新") != -1) {
					unUpdateSql.append(map.get("dateDir") + "、");
				}
			}
		}

		BasicInfoModel temp = new BasicInfoModel();
		temp.setCheckType("数据库检测");
		temp.setCheckName("脚本更新检测");
		temp.setCheckInfo("检测框架脚本是否已经全部更新");
		String unUpdateSqlStr = unUpdateSql.toString();
		if (CheckStringUtil.isNotEmpty(unUpdateSqlStr)) {
			temp.setIsPass(false);
			// The trailing 、 is removed, so dirs d1 and d2 give "d1、d2". An empty buffer means no
			// row matched, and the check passes.
			temp.setCheckResult("这些框架脚本版本需要更新 ：" + unUpdateSqlStr.substring(0, unUpdateSqlStr.length() - 1));
		} else {
			temp.setIsPass(true);
		}
		temp.setDetail("<a href='../pages/sqllist.html' target='view_window'>详情</a>");
		basicinfo.add(temp);

		return basicinfo;
	}

}
