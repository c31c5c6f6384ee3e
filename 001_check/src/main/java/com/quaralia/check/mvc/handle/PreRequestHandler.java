/*
 * Prepares each request: it sets UTF-8 request decoding, redirects to index.html under the context
 * and servlet path when the chain has no request path, and otherwise strips one trailing slash
 * from that path. It returns false after sending the redirect and true otherwise.
 */
package com.quaralia.check.mvc.handle;

import com.quaralia.check.mvc.RequestHandlerChain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreRequestHandler implements Handler {

    private static final Logger logger = LoggerFactory.getLogger(PreRequestHandler.class);

    /**
     * 请求预处理接口实现.
     * 
     * @return
     * @throws Exception
     */
    @Override
    public boolean handle(RequestHandlerChain handlerChain) throws Exception {
        // 设置字符编码
        handlerChain.getRequest().setCharacterEncoding("UTF-8");

        // 处理URL中末尾'/'字符
        String requestPath = handlerChain.getRequestPath();
        if (requestPath == null) {
            //默认跳转到首页
            String location = handlerChain.getRequest().getContextPath() + handlerChain.getRequest().getServletPath()
                    + "/" + "index.html";
            handlerChain.getResponse().sendRedirect(location);
            return false;
        } else if (requestPath.length() > 1 && requestPath.endsWith("/")) {
            handlerChain.setRequestPath(requestPath.substring(0, requestPath.length() - 1));
        }
        // 打印请求日志
        logger.debug("[Doodle] {} {}", handlerChain.getRequestMethod(), handlerChain.getRequestPath());
        return true;
    }
}
