/*
 * Fills controller parameters from the query or form parameters of the servlet request. Parameters
 * carrying CheckRequestParam are looked up under the annotation's value. Parameters without it are
 * accepted only when CheckCastUtil treats their type as primitive, and are looked up under the
 * reflected parameter name. Values that are found are converted to the parameter type, and missing
 * ones fall back to CheckCastUtil.primitiveNull.
 */
package com.quaralia.check.mvc.method;

import com.quaralia.check.mvc.NativeWebRequest;
import com.quaralia.check.mvc.annotation.CheckRequestParam;
import com.quaralia.check.util.CheckCastUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数的解析器
 */
public class RequestParamMethodArgumentResolver implements com.quaralia.check.mvc.method.CheckMethodArgumentResolver {

    /**
     * 带注解的参数或基本类型参数时支持解析
     */
    @Override
    public boolean supportsParameter(MethodParameterInfo methodParameterInfo) {
        // 方法参数
        Class<?> paramType = methodParameterInfo.getParameterType();

        // 有注解
        if (methodParameterInfo.hasParameterAnnotation(CheckRequestParam.class)) {
            // Map结构
            if (Map.class.isAssignableFrom(paramType)) {
                // An annotated Map parameter is supported only when the annotation names a key; an
                // empty value makes this method return false.
                String paramName = methodParameterInfo.getParameterAnnotation(CheckRequestParam.class).value();
                return CheckStringUtil.isNotEmpty(paramName);
            }
            return true;
        } else {
            return CheckCastUtil.isPrimitive(methodParameterInfo.getParameterType());
        }
    }

    @Override
    public Object resolveArgument(MethodParameterInfo methodParameterInfo, NativeWebRequest webRequest) {

        // The parameter map is rebuilt from the request on every call, once for each resolved
        // argument.
        Map<String, String> requestParams = getRequestParams(webRequest.getRequest());

        // 参数类型
        Class<?> paramType = methodParameterInfo.getParameterType();

        // 该类型是否包含注解,如果存在注解已指定
        if (methodParameterInfo.hasParameterAnnotation(CheckRequestParam.class)) {
            String paramName = methodParameterInfo.getParameterAnnotation(CheckRequestParam.class).value();
            // Annotated parameters of the other types CheckCastUtil converts get the value
            // converted, or their default when the key is absent. The rest get the raw string, or
            // null when the key is absent.
            String requestValue = requestParams.get(paramName);
            if (CheckCastUtil.isPrimitive(paramType) && paramType != String.class) {
                return requestValue == null ? CheckCastUtil.primitiveNull(paramType)
                        : CheckCastUtil.convert(paramType, requestValue);
            }
            return requestValue;
        } else {
            // The name comes from getParameterName; without a ParameterNameHandle it is null,
            // HashMap.get(null) finds nothing, and the primitiveNull fallback is returned.
            String requestValue = requestParams.get(methodParameterInfo.getParameterName());
            if (null == requestValue) {
                return CheckCastUtil.primitiveNull(methodParameterInfo.getParameterType());
            } else {
                return CheckCastUtil.convert(methodParameterInfo.getParameterType(), requestValue);
            }
        }
    }

    /**
     * 拿到请求封装的参数值
     *
     * @param request 请求
     * @return 参数字典
     */
    private Map<String, String> getRequestParams(HttpServletRequest request) {
        // Keeps only the first value of each parameter and skips names whose value array is empty;
        // for example ?id=3&id=4 maps id to "3".
        Map<String, String> paramMap = new HashMap<>();
        request.getParameterMap().forEach((paramName, paramsValues) -> {
            if (CheckStringUtil.isNotEmpty(paramsValues)) {
                paramMap.put(paramName, paramsValues[0]);
            }
        });
        return paramMap;
    }

}
