/*
 * Runs the domestic database field-type check once and wraps its outcome in a single-element list
 * of BasicInfoModel. The map returned by DomesticDbLimitTypeService.checkLimitType() alone decides
 * pass or fail, and the request is not read.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.DomesticDbLimitTypeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 国产库限制字段类型检测，达梦库禁止NVARCHAR、DATE，人大金仓库禁止DATE
 * 
 * 
 */
public class CheckDomesticDbLimitType implements BasicInfoApi
{

    @Override
    public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request)
    {
        List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
        BasicInfoModel temp = new BasicInfoModel();
        temp.setCheckType("数据库检测");
        temp.setCheckName("国产库限制字段类型检测");
        temp.setCheckInfo("检测达梦、人大金仓库中有无限制数据库字段类型，达梦禁止NVARCHAR、DATE，人大金仓禁止DATE");

        // Any entry in the map fails the check, and the result lists the map's keys joined with 、,
        // so keys TAB_A and TAB_B give "…TAB_A、TAB_B". An empty map passes with no result text.
        Map<String, List<Map<String, String>>> limitMap = new DomesticDbLimitTypeService().checkLimitType();
        if (limitMap.size() > 0) {
            temp.setIsPass(false);
            temp.setCheckResult("这些表存在限制字段类型：" + String.join("、", limitMap.keySet()));
        }
        else {
            temp.setIsPass(true);
        }
        // The detail link is set on both outcomes.
        temp.setDetail("<a href='../pages/domesticlimittypelist.html' target='view_window'>详情</a>");
        basicinfo.add(temp);

        return basicinfo;
    }

}
