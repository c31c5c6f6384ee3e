/*
 * Builds two fixed product-info rows for the check page: a name row with a constant result, and a
 * version row holding the version read from a cockpit class loaded by name. Both rows always pass,
 * and the request is unused.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckVersionUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TestCheck implements BasicInfoApi {

    @Override
    public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request) {
        List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();

        // Loading by name string reads the version from whatever cockpit build is deployed, with
        // no compile-time dependency on it.
        String DCockpitVersion =  CheckVersionUtil.getVersion(CheckClassUtil.loadClass("com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm"));
        BasicInfoModel temp = new BasicInfoModel();
        temp.setCheckType("产品基本信息");
        temp.setCheckName("产品名称");
        temp.setCheckInfo("");
        temp.setIsPass(true);
        temp.setCheckResult("数字驾驶舱");
        temp.setDetail("");
        basicinfo.add(temp);

        BasicInfoModel temp1 = new BasicInfoModel();
        temp1.setCheckType("产品基本信息");
        temp1.setCheckName("产品版本");
        temp1.setCheckInfo("");
        temp1.setIsPass(true);
        temp1.setCheckResult(DCockpitVersion);
        temp1.setDetail("");
        basicinfo.add(temp1);

        return basicinfo;
    }
}
