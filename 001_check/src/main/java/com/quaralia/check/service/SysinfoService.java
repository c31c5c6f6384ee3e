/*
 * Builds a flat key-value map describing the current request, the host, the JVM and servlet
 * container, and the versions of framework components, for display by the check tool. Values come
 * from the request, from system properties and from CheckVersionUtil. The product section is
 * filled by the first ProductInfoApi registered in the shared BeanContainer.
 */
package com.quaralia.check.service;

import com.quaralia.check.api.ProductInfoApi;
import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SysinfoService
{
    /**
     * 应用普通信息
     */
    public Map<String, Object> sysNormalInfo(HttpServletRequest request) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("ServerName", request.getServerName());
        // Combines the host name the client used with the address InetAddress resolves for the
        // local host, giving name/address. A failed lookup throws, and the exception propagates to
        // the caller.
        map.put("IP", request.getServerName() + "/" + InetAddress.getLocalHost().getHostAddress());
        map.put("ServerPort", request.getServerPort());
        map.put("RemotePort", request.getRemotePort());
        map.put("RemoteAddr", request.getRemoteAddr());
        // String concatenation turns any property the JVM does not define into the text null.
        map.put("OS", (System.getProperty("os.name") + " " + System.getProperty("sun.os.patch.level") + " Ver:" + System
                .getProperty("os.version")));
        map.put("LocalDate", new Date().toLocaleString());
        map.put("Username", System.getProperty("user.name"));
        map.put("UserDir", System.getProperty("user.dir"));
        map.put("RealPath", request.getSession().getServletContext().getRealPath("/"));

        map.put("JdkVersion", System.getProperty("java.version"));
        map.put("ServerInfo", request.getServletContext().getServerInfo());
        map.put("ServletVersion",
                request.getServletContext().getMajorVersion() + "." + request.getServletContext().getMinorVersion());
        map.put("JdkHome", System.getProperty("java.home"));
        map.put("JavaPath", System.getProperty("java.class.path"));
        map.put("JvmVersion", System.getProperty("java.vm.version"));
        map.put("JvmName", System.getProperty("java.vm.name"));

        // 版本信息
        String FrameVersion = CheckVersionUtil.getFrameVersion();
        // The security component's class is loaded without an existence check. The SSO class is
        // checked first, and its version stays an empty string when the class is absent.
        String SecurityVersion = CheckVersionUtil
                .getVersion(CheckClassUtil.loadClass("com.quaralia.frame.security.filter.EpointFilterManager"));
        String SSOVersion = "";
        if (CheckClassUtil.isExistClass("com.quaralia.authenticator.filter.AuthenticatingFilter")) {
            SSOVersion = CheckVersionUtil
                    .getVersion(CheckClassUtil.loadClass("com.quaralia.authenticator.filter.AuthenticatingFilter"));
        }
        String CheckVersion = CheckVersionUtil.getCheckVersion();

        map.put("FrameVersion", FrameVersion);
        map.put("SecurityVersion", SecurityVersion);
        map.put("SSOVersion", SSOVersion);
        map.put("CheckVersion", CheckVersion);

        //自定义插件自检
        List<ProductInfoApi> pList = BeanContainer.getInstance().getProductInfoApiList();
        // Only the first registered product info API contributes; with none registered, the
        // ProductInfo key is absent.
        if (CheckStringUtil.isNotEmpty(pList)) {
            map.put("ProductInfo", pList.get(0).checkProductInfo());
        }

        return map;
    }
}
