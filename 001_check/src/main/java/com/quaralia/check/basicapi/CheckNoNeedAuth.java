/*
 * Reports illegal anonymous-access settings as one BasicInfoModel, using the map from
 * NoNeedAuthService.getIllegalNoNeedAuth(). A null or empty map passes and gets only the detail
 * link.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.NoNeedAuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 匿名配置检测：判断当前的匿名配置是否符合标准
 * 
 *
 */
public class CheckNoNeedAuth implements BasicInfoApi
{

    @Override
    public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request)
    {
        List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
        //错误匿名列表
        Map<String, String[]> illegalNoNeedAuth = new NoNeedAuthService().getIllegalNoNeedAuth();
        BasicInfoModel temp = new BasicInfoModel();
        temp.setCheckType("配置检测");
        temp.setCheckName("匿名配置检测");
        temp.setCheckInfo("检测当前系统是否存在违规的匿名配置");

        if (illegalNoNeedAuth != null && illegalNoNeedAuth.size() > 0) {
            temp.setIsPass(false);
            //设置详情连接
            temp.setDetail("<a href='../pages/noneedauthlist.html' target='view_window'>详情</a>");
            StringBuffer result = new StringBuffer();
            result.append("EpointSSOClient.properties中匿名配置存在违规匿名配置: ");
            // Each entry becomes "key存在v1、v2; ", so key k with values a and b gives "k存在a、b; ".
            for (Map.Entry<String, String[]> illegal : illegalNoNeedAuth.entrySet()) {
                result.append(illegal.getKey() + "存在" + String.join("、", illegal.getValue()) + "; ");
            }
            String reString = result.toString();
            // Dropping the last two characters removes the final "; " separator. The map is
            // non-empty here, so at least one entry was appended.
            temp.setCheckResult(reString.substring(0, reString.length() - 2));
        }
        else {
            temp.setIsPass(true);
            temp.setDetail("<a href='../pages/noneedauthlist.html' target='view_window'>详情</a>");
        }

        basicinfo.add(temp);
        return basicinfo;
    }

}
