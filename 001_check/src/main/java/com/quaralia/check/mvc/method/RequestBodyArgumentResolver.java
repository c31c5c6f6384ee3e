/*
 * Turns the request body of a parameter marked with CheckRequestBody into an object of the
 * parameter's declared type by parsing the body as JSON with fastjson.
 */
package com.quaralia.check.mvc.method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.quaralia.check.mvc.NativeWebRequest;
import com.quaralia.check.mvc.annotation.CheckRequestBody;
import com.quaralia.check.util.CheckStringUtil;

import java.io.InputStream;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

/**
 * 处理请求体的请求的解析器
 */
public class RequestBodyArgumentResolver implements CheckMethodArgumentResolver {

	/** FastJson配置器 */
	private FastJsonConfig fastJsonConfig = new FastJsonConfig();

	/**
	 * 默认构造
	 */
	public RequestBodyArgumentResolver() {
		// This UTF-8 charset is the one later passed to JSON.parseObject when the body is read.
		fastJsonConfig.setCharset(Charset.forName("UTF-8"));
		// 开启平滑格式化输出
		fastJsonConfig.setSerializerFeatures(new SerializerFeature[]{SerializerFeature.PrettyFormat});
	}

	@Override
	public boolean supportsParameter(MethodParameterInfo methodParameterInfo) {
		return methodParameterInfo.hasParameterAnnotation(CheckRequestBody.class);
	}

	@Override
	public Object resolveArgument(MethodParameterInfo methodParameterInfo, NativeWebRequest webRequest) {
		HttpServletRequest servletRequest = webRequest.getRequest();

		String contentType = servletRequest.getContentType();
		if (CheckStringUtil.isNotEmpty(contentType)) {
			contentType = "application/octet-stream";
		}

		// Any failure while reading or parsing, such as malformed JSON, is printed and the method
		// falls through to return null, so the controller receives null instead of an exception.
		try {
			// 将请求体反序列化为参数类型
			InputStream in = servletRequest.getInputStream();
			return JSON.parseObject(in, fastJsonConfig.getCharset(), methodParameterInfo.getParameterType(), fastJsonConfig.getFeatures());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
