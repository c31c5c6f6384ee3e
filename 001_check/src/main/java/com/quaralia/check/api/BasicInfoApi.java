package com.quaralia.check.api;

import com.quaralia.check.mvc.bean.BasicInfoModel;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 基础检测信息项开放api
 * 
 */
public interface BasicInfoApi
{

    /**
     * 基础检测信息项
     * 
     * @param request
     *            请求参数
     * @return 基础检测信息项集合
     */
    List<BasicInfoModel> checkBasicInfo(HttpServletRequest request);
}
