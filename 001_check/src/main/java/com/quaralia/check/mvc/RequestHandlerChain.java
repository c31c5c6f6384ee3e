/*
 * Drives one request through an iterator of Handlers, each of which gets this chain to read the
 * request and set a Render; the pass stops at the first handler that returns false. doHandlerChain
 * must run before doRender, because the render is only chosen during the handler pass. An
 * exception from any handler replaces the render with InternalErrorRender. doRender runs the
 * chosen render and logs any failure instead of rethrowing it.
 */
package com.quaralia.check.mvc;

import com.quaralia.check.mvc.handle.Handler;
import com.quaralia.check.mvc.render.InternalErrorRender;
import com.quaralia.check.mvc.render.Render;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求处理链：依次调用各Handler，直到某个Handler返回false，最后执行设置的Render
 */
public class RequestHandlerChain {

    private static final Logger logger = LoggerFactory.getLogger(RequestHandlerChain.class);

    private Iterator<Handler> handlerIt;

    private HttpServletRequest request;

    private HttpServletResponse response;

    private String requestMethod;

    private String requestPath;

    private Render render;

    public RequestHandlerChain(Iterator<Handler> handlerIt, HttpServletRequest request,
            HttpServletResponse response) {
        this.handlerIt = handlerIt;
        this.request = request;
        this.response = response;
        // Method and path are captured once; handlers may replace the path through setRequestPath.
        this.requestMethod = request.getMethod();
        // getPathInfo returns null when the servlet mapping leaves no extra path, and that null is
        // logged as it is.
        this.requestPath = request.getPathInfo();
    }

    /**
     * 执行处理链，出现异常时以500结束
     */
    public void doHandlerChain() {
        try {
            while (handlerIt.hasNext()) {
                // A handler that returns false ends the chain, and the handlers after it never
                // run.
                if (!handlerIt.next().handle(this)) {
                    break;
                }
            }
        }
        catch (Exception e) {
            logger.error("请求处理出错：" + requestMethod + " " + requestPath, e);
            // Replaces any render that a handler set before it failed.
            render = new InternalErrorRender();
        }
    }

    /**
     * 执行渲染，未设置Render时响应已由Handler写出
     */
    public void doRender() {
        if (render == null) {
            return;
        }
        try {
            render.render(this);
        }
        catch (Exception e) {
            // Logged and not rethrown, so the caller sees a normal return.
            logger.error("渲染出错：" + requestMethod + " " + requestPath, e);
        }
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }

    public Render getRender() {
        return render;
    }

    public void setRender(Render render) {
        this.render = render;
    }
}
