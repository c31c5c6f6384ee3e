/*
 * Handles login to the self-check tool and tells whether the current caller is signed in to the
 * host system. login compares the submitted name and password with values held in
 * SimpleUrlHandler, decrypting those values by reflection when an AES helper class is present. It
 * then applies an optional administrator requirement and an IP allow list, and answers with a
 * state code in a map. checkLogin tries a user-session login ID, then session attributes, then an
 * authenticator class. Both methods skip the host-session lookup when checkNoNeedAuth finds the
 * servlet's path among the configured no-auth pages.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.mvc.handle.SimpleUrlHandler;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CheckController
@CheckRequestMapping
public class LoginController {

    private transient Logger logger = LoggerFactory.getLogger(LoginController.class);
    /**
     * Looked up at runtime; when present, its cbcDecrypt(String) turns the configured credentials
     * into plain text before they are compared.
     */
    private static final String AESUTILS = "com.quaralia.core.utils.security.crypto.AESUtils";

    @CheckRequestMapping(value = "/submitLogin", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public Map<String, Object> login(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        String paramUserName = request.getParameter("loginUsername");
        String paramPassword = request.getParameter("loginPassword");
        String paramIp = getRemoteHost(request);
        // Configured values, kept as read when no AES class exists, or when decryption throws
        // before they are reassigned.
        Object userName = SimpleUrlHandler.username;
        Object passWord = SimpleUrlHandler.password;

        // Only the exact string "true" makes a host-system administrator login mandatory.
        Object checkIsAdmin = SimpleUrlHandler.checkadmin;

        // 配置中的用户名和密码为加密值，存在AESUtils时先解密再与输入比较
        if (CheckClassUtil.isExistClass(AESUTILS)) {
            try {
                Class AESUtils = CheckClassUtil.getClass(AESUTILS);
                if (AESUtils != null) {
                    Object AESUtilsIns = AESUtils.newInstance();
                    Method cbcDecrypt = CheckReflectUtil.findMethod(AESUtils, "cbcDecrypt", String.class);
                    userName = CheckReflectUtil.invokeMethod(cbcDecrypt, AESUtilsIns, SimpleUrlHandler.username);
                    passWord = CheckReflectUtil.invokeMethod(cbcDecrypt, AESUtilsIns, SimpleUrlHandler.password);
                }
            } catch (Exception e) {
                logger.error(
                        "web.xml中配置CheckServlet的登录名【loginUsername】及密码【loginPassword】没有使用com.epoint.core.utils.security.crypto.AESUtils.cbcEncrypt(String data)进行加密，可以通过下载加解密小工具("
                                + "https://docs.example/onlinedoc/rest/d/tool"
                                + "),选择AES、模式CBC、密文格式纯密文加密明文后填入！");
            }
        }
        // 反射
        Boolean isAdmin = null;
        // The admin lookup runs only when the servlet path is not a no-auth page. Otherwise
        // isAdmin stays null, and the check below treats null as allowed.
        if (!checkNoNeedAuth()) {
            Class UserSession = CheckClassUtil.getClass("com.quaralia.basic.authentication.UserSession");
            Class EpointFrameDsManager = CheckClassUtil.getClass("com.quaralia.core.EpointFrameDsManager");
            Method commit = CheckReflectUtil.findMethod(EpointFrameDsManager, "commit", null);
            Method close = CheckReflectUtil.findMethod(EpointFrameDsManager, "close", null);
            Method getInstance = CheckReflectUtil.findMethod(UserSession, "getInstance", null);
            Method isAdminAction = CheckReflectUtil.findMethod(UserSession, "isAdmin", new Class[0]);
            try {
                // A commit is issued before the session lookup, and close runs in finally whether
                // the lookup succeeds or throws.
                CheckReflectUtil.invokeMethod(commit, null);
                Object userSessionInstance = CheckReflectUtil.invokeMethod(getInstance, null);
                isAdmin = (Boolean) CheckReflectUtil.invokeMethod(isAdminAction, userSessionInstance);
            } catch (Exception e) {
                logger.error("获取当前系统登录用户是否是管理员出现问题：", e);
            } finally {
                CheckReflectUtil.invokeMethod(close, null);
            }
        }

        // Credentials are checked when admin status is unknown, when the caller is an admin, or
        // when admin login is not required. Only a known non-admin with checkadmin "true" gets
        // adminfail.
        if (isAdmin == null || isAdmin || !"true".equals(checkIsAdmin)) {
            // A null allow list admits any IP. On success the session gets check-user set to the
            // submitted name and __changed__ set to "1".
            if (userName.equals(paramUserName) && passWord.equals(paramPassword)
                    && (SimpleUrlHandler.allowip == null || SimpleUrlHandler.allowip.contains(paramIp))) {
                request.getSession().setAttribute("check-user", paramUserName);
                request.getSession().setAttribute("__changed__", "1");
                map.put("state", "success");
            } else if (userName.equals(paramUserName) && passWord.equals(paramPassword)) {
                if (!SimpleUrlHandler.allowip.contains(paramIp)) {
                    logger.error("当前访问ip: " + paramIp + " 不在自检工具配置允许访问ip之中");
                    map.put("state", "ipfail");
                }
            } else {
                // Any mismatch in name or password gives identityfail, whatever the IP.
                logger.error("当前访问输入用户名密码和配置不一致");
                map.put("state", "identityfail");
            }
        } else {
            // 当前系统登录用户不是管理员
            logger.error("当前访问需要先以管理员身份登录系统");
            map.put("state", "adminfail");
        }
        return map;
    }

    public String getRemoteHost(HttpServletRequest request) {
        // 允许访问的ip按连接的对端地址判断，客户端可以任意填写的转发请求头不作数
        String ip = request.getRemoteAddr();
        // Rewriting the IPv6 loopback lets a local request match an allow list written as
        // 127.0.0.1.
        return ip.equals("0:0:0:0:0:0:0:1") ? "127.0.0.1" : ip;
    }

    /**
     * 判断当前访问是否需要认证
     * 
     * @return
     */
    public boolean checkNoNeedAuth() {
        String noNeedAuthPages = CheckFileUtil.getConfigValue("EpointSSOClient", "NoNeedAuthPages");
        if (CheckStringUtil.isNotEmpty(noNeedAuthPages)) {

            String url = CheckFileUtil.getWebXmlConfigNodeValue("servlet-mapping", "servlet-name", "CheckServlet",
                    "url-pattern");
            if (CheckStringUtil.isNotEmpty(url) && url.indexOf("/*") != -1) {
                String rootPageUrl = url.substring(1, url.indexOf("*"));
                if (Arrays.asList(noNeedAuthPages.split(";")).contains(rootPageUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "true" for no-auth pages. Otherwise it returns the host session's login ID when one
     * is found, replaced by "true" when any later check succeeds, or null when none does.
     */
    public String checkLogin(HttpSession session) {
        String isLogin = null;
        if (checkNoNeedAuth()) {
            return "true";
        }

        // 反射
        Class UserSession = CheckClassUtil.getClass("com.quaralia.basic.authentication.UserSession");
        Class EpointFrameDsManager = CheckClassUtil.getClass("com.quaralia.core.EpointFrameDsManager");
        Method commit = CheckReflectUtil.findMethod(EpointFrameDsManager, "commit", null);
        Method close = CheckReflectUtil.findMethod(EpointFrameDsManager, "close", null);
        Method getInstance = CheckReflectUtil.findMethod(UserSession, "getInstance", null);
        Method getLoginID = CheckReflectUtil.findMethod(UserSession, "getLoginID", new Class[0]);
        try {
            // Same commit-then-close bracket as in login; a failure is logged and leaves isLogin
            // null.
            CheckReflectUtil.invokeMethod(commit, null);
            Object userSessionInstance = CheckReflectUtil.invokeMethod(getInstance, null);
            isLogin = (String) CheckReflectUtil.invokeMethod(getLoginID, userSessionInstance);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            CheckReflectUtil.invokeMethod(close, null);
        }

        try {
            // A session attribute logined equal to "1", or Apache Shiro's authenticated-session
            // flag equal to true ignoring case, marks the caller as logged in.
            if (session != null) {
                Object obj = session.getAttribute("logined");
                if (obj != null && "1".equals(obj.toString())) {
                    isLogin = "true";
                }

                obj = session.getAttribute("org.apache.shiro.subject.support.DefaultSubjectContext_AUTHENTICATED_SESSION_KEY");
                if (obj != null && "true".equalsIgnoreCase(obj.toString())) {
                    isLogin = "true";
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        try {
            // Applies only when the authenticator class is present. isAuthenticated is invoked
            // statically with a null request argument, and any exception is logged without
            // changing the result.
            if (CheckClassUtil.isExistClass("com.quaralia.authenticator.identity.Authenticator")) {
                Class Authenticator = CheckClassUtil.getClass("com.quaralia.authenticator.identity.Authenticator");
                Method isAuthenticated = CheckReflectUtil.findMethod(Authenticator, "isAuthenticated", null);
                HttpServletRequest servletRequest = null;
                Boolean authenticated = (Boolean) CheckReflectUtil.invokeMethod(isAuthenticated, null, servletRequest);
                if (authenticated) {
                    isLogin = "true";
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return isLogin;
    }
}
