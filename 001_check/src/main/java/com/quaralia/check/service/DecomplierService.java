package com.quaralia.check.service;

import com.quaralia.check.util.CheckDecompilerUtil;

import javax.servlet.http.HttpServletRequest;

public class DecomplierService {

    /**
     * 反编译
     * @param request 请求
     * @return 反编译结果
     * @throws Exception 异常
     */
    public String[] decompile(HttpServletRequest request) throws Exception {
        String classname = request.getParameter("classname");
        return CheckDecompilerUtil.decompile(classname);
    }
}
