/*
 * Reports jar conflicts as a single BasicInfoModel built from the duplicateJar list returned by
 * JardulicateService. The service is called with null and the request is ignored.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.JardulicateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * jar包冲突检测
 * 
 * 
 */
public class CheckJarInfo implements BasicInfoApi
{

    @Override
    public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request)
    {
        List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
        Map<String, Object> duplicateJarMap = new JardulicateService().checkjarduplicateList(null);
        // The unchecked cast assumes duplicateJar holds strings. A null list is treated like an
        // empty one by the test below.
        List<String> duplicateJarList = (List<String>) duplicateJarMap.get("duplicateJar");
        BasicInfoModel temp = new BasicInfoModel();
        temp.setCheckType("jar包检测");
        temp.setCheckName("jar包冲突检测");
        temp.setCheckInfo("查看jar包是否存在冲突");

        if (duplicateJarList != null && duplicateJarList.size() > 0) {
            temp.setIsPass(false);
            temp.setDetail("<a href='../pages/jarduplicatelist.html' target='view_window'>详情</a>");
            // Names are joined with 、, so [a.jar, b.jar] gives "a.jar、b.jar".
            temp.setCheckResult("这些jar包存在冲突： " + String.join("、", duplicateJarList));
        }
        else {
            temp.setIsPass(true);
            temp.setDetail("<a href='../pages/jarduplicatelist.html' target='view_window'>详情</a>");
        }

        basicinfo.add(temp);
        return basicinfo;
    }

}
