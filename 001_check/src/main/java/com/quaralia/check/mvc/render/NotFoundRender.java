/*
 * Answers the request with the container's HTTP 404 error response through sendError.
 */
package com.quaralia.check.mvc.render;

import com.quaralia.check.mvc.RequestHandlerChain;

/**
 * 没有找到的错误提示页
 */
public class NotFoundRender implements Render {

	/**
	 * HTTP.404
	 */
	@Override
	public void render(RequestHandlerChain handlerChain) throws Exception {
		handlerChain.getResponse().sendError(404);
	}

}
