/*
 * Routes a request to an annotated controller method. The constructor scans every class in
 * BeanContainer once and maps each HTTP method plus joined path to a ControllerInfo; handle looks
 * up that pair for each request. Each argument comes from the first resolver that accepts its
 * parameter. The method is invoked on the bean held by BeanContainer. Its return value is written
 * straight to the response as text or JSON when the method carries CheckResponseBody, and
 * otherwise handed to a ViewRender. The path map is filled only in the constructor and only read
 * in handle.
 */
package com.quaralia.check.mvc.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.mvc.ControllerInfo;
import com.quaralia.check.mvc.NativeWebRequest;
import com.quaralia.check.mvc.PathInfo;
import com.quaralia.check.mvc.RequestHandlerChain;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.mvc.method.CheckMethodArgumentResolver;
import com.quaralia.check.mvc.method.MethodParameterInfo;
import com.quaralia.check.mvc.method.RequestBodyArgumentResolver;
import com.quaralia.check.mvc.method.RequestParamMethodArgumentResolver;
import com.quaralia.check.mvc.method.ServletRequestMethodArgumentResolver;
import com.quaralia.check.mvc.method.ServletResponseMethodArgumentResolver;
import com.quaralia.check.mvc.render.NotFoundRender;
import com.quaralia.check.mvc.render.ViewRender;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Controller请求处理：按请求方法和路径找到controller方法，解析参数并调用，输出结果
 */
public class ControllerHandler implements Handler {

    /**
     * Keys are PathInfo built from the HTTP method name and the full path; a later put with an
     * equal key replaces the earlier controller method.
     */
    private final Map<PathInfo, ControllerInfo> pathControllerMap = new HashMap<>();

    /**
     * Order matters: each parameter takes the first resolver whose supportsParameter is true, so
     * an earlier resolver wins whenever several could accept the same parameter.
     */
    private final List<CheckMethodArgumentResolver> resolvers = Arrays.asList(
            new ServletRequestMethodArgumentResolver(), new ServletResponseMethodArgumentResolver(),
            new RequestBodyArgumentResolver(), new RequestParamMethodArgumentResolver());

    public ControllerHandler() {
        for (Class<?> clazz : BeanContainer.getInstance().getClasses()) {
            CheckRequestMapping classMapping = clazz.getAnnotation(CheckRequestMapping.class);
            // A class-level mapping is a prefix, e.g. class value /rule and method value /list
            // give the key path /rule/list; without one the method value stands alone.
            String basePath = classMapping == null ? "" : classMapping.value();
            // Only methods declared by the class itself are scanned, so mapped methods inherited
            // from a superclass are not routed.
            for (Method method : clazz.getDeclaredMethods()) {
                CheckRequestMapping mapping = method.getAnnotation(CheckRequestMapping.class);
                if (mapping != null) {
                    pathControllerMap.put(new PathInfo(mapping.method().name(), basePath + mapping.value()),
                            new ControllerInfo(clazz, method));
                }
            }
        }
    }

    @Override
    public boolean handle(RequestHandlerChain handlerChain) throws Exception {
        ControllerInfo controllerInfo = pathControllerMap
                .get(new PathInfo(handlerChain.getRequestMethod(), handlerChain.getRequestPath()));
        // No route for this method and path: a NotFoundRender is set on the chain instead of
        // invoking anything.
        if (controllerInfo == null) {
            handlerChain.setRender(new NotFoundRender());
            return false;
        }

        NativeWebRequest webRequest = new NativeWebRequest(handlerChain.getRequest(), handlerChain.getResponse());
        MethodParameterInfo[] parameterInfos = controllerInfo.getMethodParameterInfos();
        Object[] args = new Object[parameterInfos.length];
        // A parameter that no resolver supports stays null in args, and invoking then fails if
        // that parameter has a primitive type.
        for (int i = 0; i < parameterInfos.length; i++) {
            for (CheckMethodArgumentResolver resolver : resolvers) {
                if (resolver.supportsParameter(parameterInfos[i])) {
                    args[i] = resolver.resolveArgument(parameterInfos[i], webRequest);
                    break;
                }
            }
        }

        Method method = controllerInfo.getInvokeMethod();
        Object result;
        try {
            result = method.invoke(BeanContainer.getInstance().getBean(controllerInfo.getControllerClass()), args);
        }
        catch (InvocationTargetException e) {
            // Reflection wraps whatever the controller throws; unwrapping lets the controller's
            // own Exception propagate as is, while an Error cause stays wrapped in the
            // InvocationTargetException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }

        if (method.isAnnotationPresent(CheckResponseBody.class)) {
            HttpServletResponse response = handlerChain.getResponse();
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/json;charset=utf-8");
            // A null result writes no body. A String is written unchanged, and anything else is
            // converted to JSON by fastjson with circular-reference detection off, so an object
            // reachable twice is written out in full each time.
            if (result != null) {
                response.getWriter().write(result instanceof String ? (String) result
                        : JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect));
            }
        }
        else {
            // Methods without CheckResponseBody hand their return value, even null, to a
            // ViewRender set on the chain.
            handlerChain.setRender(new ViewRender(result));
        }
        return false;
    }
}
