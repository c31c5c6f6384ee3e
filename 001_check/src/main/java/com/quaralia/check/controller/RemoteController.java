/*
 * Exposes POST endpoints under /remote that do not call the listed address themselves but return a
 * two-item list: the URL to call, then the parameter text to send with it. Each base URL is read
 * from a configuration section by key and gets a fixed path appended. Gettoken builds
 * client-credentials parameters from a configured key pair. The other four endpoints each get an
 * access token from CheckTokenService and pass it as their only parameter.
 */
package com.quaralia.check.controller;

import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.CheckTokenService;
import com.quaralia.check.util.CheckClassPathUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@CheckController
@CheckRequestMapping("/remote")
public class RemoteController
{
    /**
     * 获取token
     * 
     * @param httpRequest
     * @return 地址+参数
     * @throws UnsupportedEncodingException
     */
    @CheckRequestMapping(value = "/Gettoken", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public List<String> Gettoken(HttpServletRequest httpRequest)
            throws UnsupportedEncodingException {

        // The setting holds the key and secret joined by ";"; with no ";" the array has one
        // element and the secret stays empty.
        String[] keyArray = CheckClassPathUtil.getConfigValue("epointframe", "SOA_Appkey_secret").split(";");
        String appKey = keyArray[0];
        String appKeySecret = "";
        // Only an exact two-part split fills the secret, so a value such as "a;b;c" also leaves it
        // empty.
        if (keyArray.length == 2) {
            appKeySecret = keyArray[1];
        }
        String address = CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_url") + "/rest/oauth2/token";
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", appKey);
        params.put("client_secret", appKeySecret);
        params.put("grant_type", "client_credentials");

        List<String> list = new ArrayList<String>();
        list.add(address);
        // HashMap.toString gives "{k1=v1, k2=v2}"; stripping the braces and rewriting separators
        // turns it into lines such as
        // "client_id:a\rclient_secret:b\rgrant_type:client_credentials", whose order follows
        // HashMap iteration, not insertion.
        list.add(params.toString().substring(1, params.toString().length() - 1).replace(", ", "\r").replace("=", ":"));
        return list;
    }

    /**
     * 获取角色表
     * 
     * @param httpRequest
     * @return 地址+参数
     * @throws UnsupportedEncodingException
     */
    @CheckRequestMapping(value = "/getAllRole", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public List<String> getAllRole(HttpServletRequest httpRequest)
            throws UnsupportedEncodingException {

        String address = CheckClassPathUtil.getConfigValue("epointframe", "SOAAddress") + "/getAllRole";
        Map<String, Object> params = new HashMap<>();
        // A new CheckTokenService is built on every call, and whatever getToken returns becomes
        // the single parameter value.
        String token = new CheckTokenService().getToken();
        params.put("access_token", token);

        List<String> list = new ArrayList<String>();
        list.add(address);
        // With one entry, "{access_token=xyz}" becomes "access_token=xyz"; unlike Gettoken, "=" is
        // kept here.
        list.add(params.toString().substring(1, params.toString().length() - 1));
        return list;
    }

    /**
     * 获取用户表
     * 
     * @return 地址+参数
     * @throws UnsupportedEncodingException
     */
    @CheckRequestMapping(value = "/getAllUser", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public List<String> getAllUser()
            throws UnsupportedEncodingException {

        // The same address-plus-token pattern as getAllRole, against the user path.
        String address = CheckClassPathUtil.getConfigValue("epointframe", "SOAAddress") + "/getAllUser";
        Map<String, Object> params = new HashMap<>();
        String token = new CheckTokenService().getToken();
        params.put("access_token", token);

        List<String> list = new ArrayList<String>();
        list.add(address);
        list.add(params.toString().substring(1, params.toString().length() - 1));
        return list;
    }

    /**
     * 获取机构表
     * 
     * @return 地址+参数
     * @throws UnsupportedEncodingException
     */
    @CheckRequestMapping(value = "/getAllOu", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public List<String> getAllOu()
            throws UnsupportedEncodingException {

        // The same pattern again, for the organisation path.
        String address = CheckClassPathUtil.getConfigValue("epointframe", "SOAAddress") + "/getAllOu";
        Map<String, Object> params = new HashMap<>();
        String token = new CheckTokenService().getToken();
        params.put("access_token", token);

        List<String> list = new ArrayList<String>();
        list.add(address);
        list.add(params.toString().substring(1, params.toString().length() - 1));
        return list;
    }

    /**
     * 获取消息表
     * 
     * @return 地址+参数
     * @throws UnsupportedEncodingException
     */
    @CheckRequestMapping(value = "/getMessage", method = CheckRequestMethod.POST)
    @CheckResponseBody
    public List<String> getMessage()
            throws UnsupportedEncodingException {

        // Unlike the other token endpoints, this address comes from a separate configuration key
        // and targets the message-count path.
        String address = CheckClassPathUtil.getConfigValue("epointframe", "MessagesCenterSOAAddress") + "/countPortalMessage";
        Map<String, Object> params = new HashMap<>();
        String token = new CheckTokenService().getToken();
        params.put("access_token", token);

        List<String> list = new ArrayList<String>();
        list.add(address);
        list.add(params.toString().substring(1, params.toString().length() - 1));
        return list;
    }

}
