package com.quaralia.check.mvc.method;

import com.quaralia.check.mvc.NativeWebRequest;

/**
 * 方法参数解析器
 * 实现后对Controller类中的方法入参进行解析
 */
public interface CheckMethodArgumentResolver {

	/**
	 * 是否支持该参数的解析
	 * 如果支持则返回true，否则返回false
	 * @param methodParameterInfo 方法参数信息类
	 * @return 支持与否
	 */
	boolean supportsParameter(MethodParameterInfo methodParameterInfo);

	/**
	 * 解析请求中含有的入参信息，自定义方式处理获取方法的参数值
	 * @param methodParameterInfo 方法参数信息类
	 * @param webRequest 请求上下文
	 * @return 参数值
	 */
	Object resolveArgument(MethodParameterInfo methodParameterInfo, NativeWebRequest webRequest);

}
