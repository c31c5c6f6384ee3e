/*
 * Pairs a request with its response in final fields, so argument resolvers receive both through
 * one object.
 */
package com.quaralia.check.mvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求上下文，供参数解析器读取request和response
 */
public class NativeWebRequest {

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    /**
     * Neither argument is checked for null.
     */
    public NativeWebRequest(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
