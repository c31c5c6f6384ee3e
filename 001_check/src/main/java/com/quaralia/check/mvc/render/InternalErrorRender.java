/*
 * Answers the request with the container's HTTP 500 error response through sendError.
 */
package com.quaralia.check.mvc.render;

import com.quaralia.check.mvc.RequestHandlerChain;

/**
 * 内部错误的展示页面
 */
public class InternalErrorRender implements Render {

	/**
	 * HTTP.500
	 */
	@Override
	public void render(RequestHandlerChain handlerChain) throws Exception {
		handlerChain.getResponse().sendError(500);
	}

}
