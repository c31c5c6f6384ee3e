/*
 * Sends HTTP requests over HttpURLConnection. doHttp sends a request with any method and reports
 * only the status code. doPost sends a UTF-8 form and returns the response body as text. Both
 * disconnect in a finally block, whether or not the request succeeds.
 */
package com.quaralia.check.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP请求工具类
 */
public class CheckHttpUtil {

    /**
     * 发送HTTP请求，返回状态码
     *
     * @param url
     *            地址
     * @param headers
     *            请求头，可为null
     * @param body
     *            请求体，为null时不发送
     * @param method
     *            请求方式，如get、post
     * @param timeoutSeconds
     *            连接及读取超时（秒）
     * @return Map，"statusCode"为状态码字符串，如"200"
     * @throws IOException
     *             连接失败或超时
     */
    public static Map<String, String> doHttp(String url, Map<String, String> headers, Object body, String method,
            int timeoutSeconds) throws IOException {
        // A URL that does not open an HttpURLConnection fails this cast with ClassCastException.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // HttpURLConnection matches method names case-sensitively against upper-case ones, so
            // get becomes GET before it is set.
            conn.setRequestMethod(method.toUpperCase());
            // Seconds become milliseconds, e.g. 5 gives 5000; zero means HttpURLConnection waits
            // without limit.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body object is sent as its String.valueOf text in UTF-8; output must be enabled
            // before getOutputStream is called.
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            Map<String, String> result = new HashMap<String, String>();
            // getResponseCode sends the request if needed and returns the status without reading
            // the body, so error codes such as 500 come back in the map rather than as exceptions.
            result.put("statusCode", String.valueOf(conn.getResponseCode()));
            return result;
        }
        finally {
            conn.disconnect();
        }
    }

    /**
     * 以表单（application/x-www-form-urlencoded，UTF-8）方式发送POST请求，返回响应内容
     *
     * @param url
     *            地址
     * @param params
     *            表单参数
     * @return 响应内容
     */
    public static String doPost(String url, Map<String, Object> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Separators go only between pairs, in the map's iteration order, e.g. a=1 and b=x
                // y give a=1&b=x+y.
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as the text null through String.valueOf.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getInputStream throws IOException for statuses of 400 and above, which surfaces
                // as UncheckedIOException; otherwise the whole body is decoded as UTF-8.
                return new String(CheckSysFileUtil.getContentFromInputStream(conn.getInputStream()),
                        StandardCharsets.UTF_8);
            }
            finally {
                conn.disconnect();
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
