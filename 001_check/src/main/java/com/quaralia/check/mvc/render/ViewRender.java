/*
 * Forwards the request to a view and exposes a model as request attributes; the controller's
 * return value, given at construction, decides the view and the model.
 */
package com.quaralia.check.mvc.render;

import com.quaralia.check.mvc.RequestHandlerChain;
import com.quaralia.check.mvc.bean.CheckModelAndView;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 视图渲染实现
 */
public class ViewRender implements Render {

	/** 视图封装实体 */
	private CheckModelAndView checkModelAndView;

	/**
	 * 初始化
	 *
	 * @param mv 请求时的return
	 */
	public ViewRender(Object mv) {
		// A CheckModelAndView is used as it is, and a String is taken as the view path of a new
		// CheckModelAndView; any other value, including null, throws.
		if (mv instanceof CheckModelAndView) {
			this.checkModelAndView = (CheckModelAndView) mv;
		} else if (mv instanceof String) {
			this.checkModelAndView = new CheckModelAndView().setView((String) mv);
		} else {
			throw new RuntimeException("返回类型不合法");
		}
	}

	/**
	 * 视图渲染
	 */
	@Override
	public void render(RequestHandlerChain handlerChain) throws Exception {
		HttpServletRequest req = handlerChain.getRequest();
		HttpServletResponse resp = handlerChain.getResponse();

		String view = checkModelAndView.getView();
		Map<String, Object> model = checkModelAndView.getModel();

		// 存入到request中进行转发
		model.forEach(req::setAttribute);
		// A null view is passed to the dispatcher as the empty path.
		req.getRequestDispatcher(view == null ? "" : view).forward(req, resp);
	}

}
