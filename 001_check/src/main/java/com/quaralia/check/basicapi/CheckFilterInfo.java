/*
 * Turns the FilterService check into a one-element list. The pass flag follows the map's
 * filtererror value, and the result text depends on which of the lossinfos and sequenceinfos lists
 * have entries. The request is handed straight to the service, and the type, info, name and detail
 * fields are identical on both branches.
 */
package com.quaralia.check.basicapi;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.service.FilterService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CheckFilterInfo implements BasicInfoApi {

    @Override
    public List<BasicInfoModel> checkBasicInfo(HttpServletRequest request)
    {
        List<BasicInfoModel> basicinfo = new ArrayList<BasicInfoModel>();
        Map<String, Object> filtermap = new FilterService().checkFilter(request);
        // The cast unboxes filtererror, so a missing key or null value throws NullPointerException
        // instead of counting as a pass.
        if ((Boolean) filtermap.get("filtererror")) {
            BasicInfoModel temp = new BasicInfoModel();
            temp.setCheckType("配置检测");
            temp.setCheckInfo("检测当前系统配置的过滤器顺序是否符合框架标准过滤器顺序，以及检测过滤器的缺失情况");
            temp.setIsPass(false);
            temp.setCheckName("过滤器检测");
            temp.setDetail("<a href='../pages/filterlist.html' target='view_window'>详情</a>");
            // Both lists non-empty gives the combined message, and only lossinfos non-empty gives
            // the missing-filter message. Every other case gets the order message, including
            // filtererror true with both lists empty.
            if (((List) filtermap.get("lossinfos")).size() > 0 && ((List) filtermap.get("sequenceinfos")).size() > 0) {
                temp.setCheckResult("过滤器有缺失且有过滤器顺序有误，请在web.xml按照标准过滤器顺序修改");
            }
            else if (((List) filtermap.get("lossinfos")).size() > 0) {
                temp.setCheckResult("过滤器有缺失，请在web.xml按照标准过滤器顺序修改");
            }
            else {
                temp.setCheckResult("过滤器顺序有误，请在web.xml按照标准过滤器顺序修改");
            }
            basicinfo.add(temp);
        }
        else {
            BasicInfoModel temp = new BasicInfoModel();
            temp.setCheckType("配置检测");
            temp.setCheckInfo("检测当前系统配置的过滤器顺序是否符合框架标准过滤器顺序，以及检测过滤器的缺失情况");
            temp.setIsPass(true);
            temp.setCheckName("过滤器检测");
            temp.setDetail("<a href='../pages/filterlist.html' target='view_window'>详情</a>");
            basicinfo.add(temp);
        }
        return basicinfo;
    }

}
