/*
 * Checks module permission configuration by calling
 * ModuleCheckController.listIllegalModuleRelation(null), parsing its JSON array of parent/child
 * module pairs and folding them into one BasicInfoModel. An empty string and an empty array both
 * pass. Any exception during the call or parsing marks the check failed with a generic message.
 * The request only controls how much detail the result text carries.
 */
package com.quaralia.check.basicapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.controller.ModuleCheckController;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 模块配置：父模块权限小于子模块
 * 
 *
 */
public class CheckModuleAuth implements BasicInfoApi
{

    @SuppressWarnings("unused")
    @Override
    public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request)
    {
        List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
        BasicInfoModel temp = new BasicInfoModel();

        temp.setCheckType("模块检测");
        temp.setCheckName("模块权限检测");
        temp.setCheckInfo("检测模块、子模块的权限配置不满足规范(父模块权限小于子模块)");
        try {
            String checkStr = new ModuleCheckController().listIllegalModuleRelation(null);
            if (CheckStringUtil.isNotEmpty(checkStr)) {
                JSONArray illegalModuleRights = JSON.parseArray(checkStr);
                if (!illegalModuleRights.isEmpty()) {
                    temp.setIsPass(false);
                    StringBuffer sb = new StringBuffer();
                    for (Object item : illegalModuleRights) {
                        JSONObject illegalModuleRight = (JSONObject) item;
                        // Each pair is written as parent code-name, then child code-name, followed
                        // by 、. The trailing 、 is cut off below by dropping the last character.
                        sb.append("父模块" + illegalModuleRight.get("parentModuleCode") + "-"
                                + illegalModuleRight.get("parentModuleName") + "，子模块"
                                + illegalModuleRight.get("childModuleCode") + "-"
                                + illegalModuleRight.get("childModuleName") + "、");
                    }
                    String res = sb.toString();
                    // With no request the full list is reported, so one pair P1/Parent, C1/Child
                    // gives "…父模块P1-Parent，子模块C1-Child". With a request only a summary sentence is
                    // shown.
                    if (request == null) {
                        temp.setCheckResult("这些模块权限配置的存在问题：" + res.substring(0, res.length() - 1));
                    }
                    else {
                        temp.setCheckResult("检测出当前系统存在模块权限配置存在错误的情况");
                    }
                }
                else {
                    temp.setIsPass(true);
                }
            }
            else {
                temp.setIsPass(true);
            }

        }
        catch (Exception e) {
            temp.setIsPass(false);
            temp.setCheckResult("模块权限检测出现问题，未能正确检测出结果。");
        }

        // The detail link is set after the try block, so it is present on pass, failure and error
        // alike.
        temp.setDetail("<a href='../pages/modulecheck.html' target='view_window'>详情</a>");
        basicinfo.add(temp);

        return basicinfo;
    }
}
