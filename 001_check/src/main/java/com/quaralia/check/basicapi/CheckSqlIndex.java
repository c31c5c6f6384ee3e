/*
 * Turns the SqlindexService index comparison into one BasicInfoModel. The check fails when any
 * entry under the frame group has sync status 1, and the keys of those entries are listed.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.model.IndexCompareInfo;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.SqlindexService;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CheckSqlIndex implements BasicInfoApi {

	@Override
	public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request) {
		List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
		Map<String, Object> map = new SqlindexService().checkSqlindex(null);
		StringBuffer unUpdateIndex = new StringBuffer();
		// A null map, a missing indexcomparelist key or a missing frame group all leave the buffer
		// empty, so the check passes.
		if (map != null && map.containsKey("indexcomparelist")) {
			Map<String, Map<String, Object>> indexCompareMap = (Map<String, Map<String, Object>>) map
					.get("indexcomparelist");
			Map<String, Object> frameIndexCompareMap = indexCompareMap.get("frame");
			if (frameIndexCompareMap != null) {
				for (Map.Entry<String, Object> item : frameIndexCompareMap.entrySet()) {
					// Values are cast to IndexCompareInfo. Only entries with status 1 are counted,
					// and each is recorded by its map key.
					IndexCompareInfo info = (IndexCompareInfo) item.getValue();
					if (info.getSyncStatus() == 1) {
						unUpdateIndex.append(item.getKey() + "、");
					}
				}
			}

		}

		BasicInfoModel temp = new BasicInfoModel();
		temp.setCheckType("数据库检测");
		temp.setCheckName("索引更新检测");
		temp.setCheckInfo("当前库框架表索引存在缺失");
		String unUpdateIndexStr = unUpdateIndex.toString();
		if (CheckStringUtil.isNotEmpty(unUpdateIndexStr)) {
			temp.setIsPass(false);
			// The trailing 、 is trimmed, so keys k1 and k2 give "k1、k2".
			temp.setCheckResult("这些框架表索引存在缺失：" + unUpdateIndexStr.substring(0, unUpdateIndexStr.length() - 1));
		} else {
			temp.setIsPass(true);
		}
		temp.setDetail("<a href='../pages/sqlindexlist.html' target='view_window'>详情</a>");
		basicinfo.add(temp);

		return basicinfo;
	}

}
