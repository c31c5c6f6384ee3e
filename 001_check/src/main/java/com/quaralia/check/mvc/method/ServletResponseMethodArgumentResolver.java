/*
 * Hands the current servlet response, as it is, to any controller parameter whose type is
 * ServletResponse or a subtype such as HttpServletResponse.
 */
package com.quaralia.check.mvc.method;

import com.quaralia.check.mvc.NativeWebRequest;

import javax.servlet.ServletResponse;

public class ServletResponseMethodArgumentResolver implements CheckMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameterInfo methodParameterInfo) {
        return ServletResponse.class.isAssignableFrom(methodParameterInfo.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameterInfo methodParameterInfo, NativeWebRequest webRequest) {
        return webRequest.getResponse();
    }

}
