/*
 * Routes three class inspection endpoints under /class to services. One renders a loaded class as
 * source lines. The other two both use PersonalizeStateService: one reports personalized classes,
 * the other reports classes in WEB-INF/classes that are also found elsewhere on the class path.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.DecomplierService;
import com.quaralia.check.service.PersonalizeStateService;

import javax.servlet.http.HttpServletRequest;

/**
 * 类检测：反编译、个性化类、重复类
 */
@CheckController
@CheckRequestMapping("/class")
public class ClassController {

    /**
     * 反编译应用中加载的类
     *
     * @param request classname：类全名
     * @return 源码各行
     */
    @CheckRequestMapping("/decompile")
    @CheckResponseBody
    public String[] decompile(HttpServletRequest request) throws Exception {
        // The service reads classname from the request itself, and any exception it throws reaches
        // the caller unhandled here.
        return new DecomplierService().decompile(request);
    }

    /**
     * 应用的个性化类（个性化类.json）
     */
    @CheckRequestMapping("/getPersonalizeState")
    @CheckResponseBody
    public String getPersonalizeState(HttpServletRequest request) {
        return new PersonalizeStateService().getPersonalizeState(request);
    }

    /**
     * WEB-INF/classes中在类路径上还有别处提供的类
     */
    @CheckRequestMapping("/getDuplicateClassPath")
    @CheckResponseBody
    public String getDuplicateClassPath(HttpServletRequest request) {
        // Uses a separate PersonalizeStateService instance from getPersonalizeState, so no result
        // is shared between the two endpoints.
        return new PersonalizeStateService().getDuplicateClassPath(request);
    }
}
