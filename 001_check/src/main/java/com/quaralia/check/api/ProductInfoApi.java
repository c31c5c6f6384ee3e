package com.quaralia.check.api;

import com.alibaba.fastjson.JSONArray;

/**
 * 产品相关检测信息项开放api
 * 
 */
public interface ProductInfoApi
{

    /**
     * 获取产品相关的检测信息
     * 
     * @return 检测信息集合
     */
    JSONArray checkProductInfo();
}
