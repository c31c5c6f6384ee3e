/*
 * Reads details from a servlet request: the base URL with the forwarded scheme and context path,
 * redirect targets resolved against that base, three request headers, and the raw body text.
 */
package com.quaralia.check.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CheckWebUtil
{
    /**
     * 获取请求体的一些信息，包含协议类型，端口号，上下文路径
     */
    public static Map<String, Object> getRequestInfo(HttpServletRequest request){
        
        	Map<String, Object> infos = new HashMap<>();
        	infos.put("scheme", request.getScheme());
        	infos.put("contextPath", request.getContextPath());
        	// Port 80 is stored as an empty string and any other port as an Integer, so the map's
        	// port value has mixed types.
        	infos.put("port", request.getServerPort() == 80 ? "" : Integer.valueOf(request.getServerPort()));
        	return infos;
    }
    /**
     * 获取请求的完整url，http(s)://127.0.0.1:8082/xxx
     * @param request
     * @return
     */
    public static String getRequestCompleteUrl(HttpServletRequest request){
    	String url = request.getRequestURL().toString();
    	String uri = request.getRequestURI();
    	// The URL ends with the URI, so its last occurrence is where the path starts
    	url = url.substring(0,url.lastIndexOf(uri));
    	String scame = request.getHeader("X-Forwarded-Proto");
    	String context = request.getContextPath();
    	if(CheckStringUtil.isNotEmpty(scame)) {
    		if(url.startsWith("https")) {
    			url = url.replace("https", scame);
    		}else if(url.startsWith("http")) {
    			url = url.replace("http", scame);
    		}
    	}
    	if(CheckStringUtil.isNotEmpty(context)) {
    		url += context;
    	}
        return url;
    }
    /**
     * 获取完整的跳转路径
     * @param request
     * @param redirectUrl
     * @return
     */
    public static String getRequestCompleteUrl(HttpServletRequest request,String redirectUrl){
    	// 非http(s)开头的地址才需要拼接全路径
    	if(!redirectUrl.startsWith("http:") && !redirectUrl.startsWith("https:")) {
        	String contextPath = request.getContextPath();
    		if(CheckStringUtil.isNotEmpty(contextPath) && redirectUrl.startsWith(contextPath)) {
    			redirectUrl = redirectUrl.substring(redirectUrl.indexOf(contextPath) + contextPath.length());
    		}
    		if (redirectUrl.startsWith("/")) {
    			redirectUrl = redirectUrl.substring(1);
			}
    		redirectUrl = CheckWebUtil.getRequestCompleteUrl(request) + "/"  + redirectUrl;
    	}
    	return redirectUrl;
    }
    /**
     * 获取请求头
     * @param request
     * @return
     */
    public static Map<String,String> getHeaders(HttpServletRequest request){
		Map<String,String> maps = new HashMap<>();
		// Headers the request lacks are stored with null values.
		maps.put("Cookie", request.getHeader("Cookie"));
		maps.put("Referer", request.getHeader("Referer"));
		maps.put("Host", request.getHeader("Host"));
		return maps;
	}
    /**
     * 获取请求post值
     * @param request
     * @return
     */
    public static String getRequestPost(HttpServletRequest request) {
    	BufferedReader br = null;
        StringBuilder sb = new StringBuilder("");
        try {
            // getReader throws IllegalStateException if the body was already read through
            // getInputStream, and that is not caught here.
            br = request.getReader();
            String line;
            // readLine drops line terminators, so a multi-line body is joined into one line; on
            // IOException the text read so far is returned.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    
}
