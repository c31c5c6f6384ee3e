/*
 * Hands the current servlet request to any controller parameter whose type is ServletRequest or a
 * subtype such as HttpServletRequest, without reading anything from it.
 */
package com.quaralia.check.mvc.method;

import com.quaralia.check.mvc.NativeWebRequest;

import javax.servlet.ServletRequest;

public class ServletRequestMethodArgumentResolver implements CheckMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameterInfo methodParameterInfo) {
        return ServletRequest.class.isAssignableFrom(methodParameterInfo.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameterInfo methodParameterInfo, NativeWebRequest webRequest) {
        return webRequest.getRequest();
    }

}
