package com.quaralia.check.mvc.render;

import com.quaralia.check.mvc.RequestHandlerChain;

/**
 * 视图渲染接口
 */
public interface Render {

	/**
	 * 视图渲染
	 * <p>
	 * 通过责任链上下文中的request和response进行渲染
	 * @param handlerChain 责任链上下文信息
	 * @throws Exception 异常
	 */
	void render(RequestHandlerChain handlerChain) throws Exception;

}
