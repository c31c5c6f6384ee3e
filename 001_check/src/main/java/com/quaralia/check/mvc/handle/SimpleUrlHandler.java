/*
 * Guards requests behind an optional session login and serves the console's static files from the
 * classpath. The constructor looks up the container's dispatcher named default and copies init
 * parameters into static fields, so all instances share that configuration and a later instance
 * overwrites any field whose parameter is set. handle takes the part of the URI after the context
 * and servlet path, lets configured open paths through, redirects requests without a session user
 * to the login page, and writes static resources itself, returning false whenever it has answered.
 */
package com.quaralia.check.mvc.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quaralia.check.controller.LoginController;
import com.quaralia.check.mvc.RequestHandlerChain;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleUrlHandler implements Handler {

    private static final Logger logger = LoggerFactory.getLogger(SimpleUrlHandler.class);

    private static final String TOMCAT_DEFAULT_SERVLET = "default";

    /**
     * Classpath prefix to which getFilePath appends the request path, which starts with a slash:
     * /index.html becomes support/check/resources/index.html.
     */
    private static final String resourcePath = "support/check/resources";

    private RequestDispatcher defaultServlet;

    /**
     * servlet配置.
     */
    private ServletConfig servletConfig;

    /**
     * session中user key.
     */

    public static final String SESSION_USER_KEY = "check-user";

    /**
     * 检查用户名 init参数名称.
     */
    public static final String PARAM_NAME_USERNAME = "loginUsername";

    /**
     * 检查密码 init参数名称.
     */
    public static final String PARAM_NAME_PASSWORD = "loginPassword";

    /**
     * allow ip init参数名称(白名单).
     */
    public static final String PARAM_NAME_ALLOWIP = "allow";

    /**
     * 不需要权限的path.
     */
    public static final String PARAM_NAME_NONEEDAUTH = "noNeedAuth";

    /**
     * 是否需要检查admin权限 init参数名称.
     */
    public static final String NEED_CHECK_ADMIN = "needCheckAdmin";

    /**
     * 用户名.
     */
    public static String username = null;

    /**
     * 密码.
     */
    public static String password = null;

    /**
     * 是否需要检查admin权限.
     */
    public static String checkadmin = "true";

    /**
     * allow ip.
     */
    public static List<String> allowip = null;

    /**
     * 不需要权限的路径.
     */
    public static List<String> noneedauth = null;

    /**
     * 不需要权限后缀的路径.
     */
    private static List<String> suffixs = Arrays.asList(".jpg", ".css", ".js", ".json", ".woff", ".woff2", ".ttf",
            ".eot", ".svg");

    public SimpleUrlHandler(ServletContext servletContext, ServletConfig servletConfig) {
        defaultServlet = servletContext.getNamedDispatcher(TOMCAT_DEFAULT_SERVLET);
        this.servletConfig = servletConfig;
        // Construction fails at once when the container has no servlet registered under that name.
        if (null == defaultServlet) {
            throw new RuntimeException("没有默认的Servlet");
        }
        logger.info("The default servlet for serving static resource is [{}]", TOMCAT_DEFAULT_SERVLET);

        //检查用户名初始化
        String paramUserName = this.servletConfig.getInitParameter(PARAM_NAME_USERNAME);
        // When a parameter is absent or rejected by isNotEmpty, its static field keeps its earlier
        // value; username therefore stays null by default, and isRequireAuth stays false.
        if (CheckStringUtil.isNotEmpty(paramUserName)) {
            username = paramUserName;
        }
        //检查密码初始化
        String paramPassword = this.servletConfig.getInitParameter(PARAM_NAME_PASSWORD);
        if (CheckStringUtil.isNotEmpty(paramPassword)) {
            password = paramPassword;
        }
        //ip过滤初始化
        String paramAllowip = this.servletConfig.getInitParameter(PARAM_NAME_ALLOWIP);
        if (CheckStringUtil.isNotEmpty(paramAllowip)) {
            allowip = new ArrayList<String>();
            // Comma-separated and trimmed: "a, b" gives [a, b], an inner empty entry as in "a,,b"
            // stays an empty string, and split drops trailing empties.
            for (String ip : paramAllowip.split(",")) {
                allowip.add(ip.trim());
            }
        }
        //不需要权限初始化
        String paramNoneedauth = this.servletConfig.getInitParameter(PARAM_NAME_NONEEDAUTH);
        if (CheckStringUtil.isNotEmpty(paramNoneedauth)) {
            noneedauth = new ArrayList<String>();
            // Entries are matched exactly against the path after the servlet path, so they need
            // the leading slash, for example /index.html.
            for (String skipurl : paramNoneedauth.split(",")) {
                noneedauth.add(skipurl.trim());
            }
        }
        String needCheckAdmin = this.servletConfig.getInitParameter(NEED_CHECK_ADMIN);
        if (CheckStringUtil.isNotEmpty(needCheckAdmin)) {
            checkadmin = needCheckAdmin;
        }
    }

    /**
     * 静态资源处理实现.
     */
    @Override
    public boolean handle(RequestHandlerChain handlerChain) throws Exception {
        String contextPath = handlerChain.getRequest().getContextPath();
        String servletPath = handlerChain.getRequest().getServletPath();
        String requestURI = handlerChain.getRequest().getRequestURI();

        if (contextPath == null) {
            contextPath = "";
        }
        String uri = contextPath + servletPath;
        // With context /app, servlet path /check and URI /app/check/login.html, path is
        // /login.html; it comes from the raw URI, not from the chain's trimmed request path.
        String path = requestURI.substring(contextPath.length() + servletPath.length());

        //不需要权限
        if (noneedauth != null && noneedauth.contains(path)) {
            return true;
        }
        //需要进行权限校验
        if (isRequireAuth()) {
            if (!ContainsUser(handlerChain.getRequest())) {// 判断如果没有取到登录用户就跳转到登录页面
                //登录页面
                if ("/login.html".equals(path)
                        && CheckStringUtil.isEmpty(new LoginController().checkLogin(handlerChain.getRequest().getSession()))) {//登录页面直接请求，登录校验通过时跳转
                    handlerChain.getResponse().sendRedirect(contextPath.equals("") ? "/" : contextPath);
                    return false;
                } else if (("/submitLogin").equals(path)) {
                    return true;
                } else if ("/login.html".equals(path) || isStaticResource(path)) {
                    //可以访问
                } else {//重定向到登录页面
                    // In the root context the target is servlet path plus "/login.html". Otherwise
                    // it is context plus servlet path plus "/login.html".
                    if (contextPath.equals("") || contextPath.equals("/")) {
                        handlerChain.getResponse().sendRedirect(servletPath + "/login.html");
                    } else {
                        handlerChain.getResponse().sendRedirect(
                                contextPath + servletPath + "/" + "login.html");
                    }
                    return false;
                }
            }
        }

        // 静态文件处理
        if (isStaticResource(handlerChain.getRequestPath()) || path.endsWith(".html")) {
            if ("/".equals(path)) {
                handlerChain.getResponse().sendRedirect("index.html");
                return false;
            } else {
                // Both branches return false because the response has already been written or
                // redirected.
                returnResourceFile(path, uri, handlerChain.getResponse());
                return false;
            }
        }

        return true;
    }

    /**
     * 是否为静态资源.
     * 
     * @param url url
     * @return
     */
    private boolean isStaticResource(String url) {
        boolean resu = false;
        for (String item : suffixs) {
            // The match is case-sensitive, so /logo.JPG does not count as static.
            if (url.endsWith(item)) {
                resu = true;
                break;
            }
        }
        return resu;
    }

    /**
     * 返回资源文件.
     * 
     * @param fileName 文件名
     * @param uri uri
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void returnResourceFile(String fileName, String uri, HttpServletResponse response)
            throws ServletException, IOException {
        String filePath = getFilePath(fileName);

        // Get resource type; images and fonts are binary
        if (fileName.endsWith(".jpg") || fileName.endsWith(".woff") || fileName.endsWith(".woff2")
                || fileName.endsWith(".ttf") || fileName.endsWith(".eot")) {
            byte[] bytes = CheckUtil.readByteArrayFromResource(filePath);
            if (bytes != null) {
                response.getOutputStream().write(bytes);
            }
            return;
        }
        String text = "";
        // Each string from the sibling module-ext.json is parsed as a JSON array and appended to
        // the base array, and null or empty arrays are skipped: base [a] with entries [b] and []
        // gives [a,b].
        if (filePath.endsWith("module.json")) {//针对多个module.json进行处理，以增加可扩展性
            String baseModule = CheckUtil.readFromResource(filePath);
            JSONArray moduleArray = JSON.parseArray(baseModule);
            String moduleExtJson = filePath.replace("module.json", "module-ext.json");
            List<String> listFromResource = CheckUtil.readListFromResource(moduleExtJson);
            if (listFromResource != null) {
                for (String extModule : listFromResource) {
                    JSONArray extArray = JSON.parseArray(extModule);
                    if (extArray == null || extArray.isEmpty()) {
                        continue;
                    }
                    moduleArray.addAll(extArray);
                }
            }
            text = JSON.toJSONString(moduleArray);
        } else {
            text = CheckUtil.readFromResource(filePath);
        }

        // With uri /app/check, the redirect target is /app/check/index.html.
        if (text == null) {
            //文件不存在时跳转到首页
            response.sendRedirect(uri + "/index.html");
            return;
        }

        // Other suffixes such as .svg are written as text with no content type set.
        if (fileName.endsWith(".css")) {
            response.setContentType("text/css;charset=utf-8");
        } else if (fileName.endsWith(".js")) {
            response.setContentType("text/javascript;charset=utf-8");

        } else if (fileName.endsWith(".json")) {
            response.setContentType("application/json;charset=utf-8");

        } else if (fileName.endsWith(".html")) {
            response.setContentType("text/html;charset=utf-8");
        }

        // The content type is set before getWriter, so its utf-8 charset decides the writer's
        // encoding.
        response.getWriter().write(text);
    }

    protected String getFilePath(String fileName) {
        return resourcePath + fileName;
    }

    /**
     * 配置参数有用户名，则表示需要权限认证.
     */
    public boolean isRequireAuth() {
        // Only the username decides this; the password and allow list do not switch the gate on.
        return CheckStringUtil.isNotEmpty(username);
    }

    /**
     * 判断相应用户是否存在.
     * 
     * @param request HttpServletRequest
     * @return
     */
    public boolean ContainsUser(HttpServletRequest request) {
        // getSession(false) avoids creating a session for anonymous requests; the user counts as
        // logged in when the session holds any value under SESSION_USER_KEY.
        HttpSession session = request.getSession(false);
        return !(session == null || session.getAttribute(SESSION_USER_KEY) == null);
    }
}
