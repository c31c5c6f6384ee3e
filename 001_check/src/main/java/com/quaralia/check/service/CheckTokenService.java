/*
 * Gets an OAuth2 access token by posting a client-credentials grant to the SSO server's token
 * endpoint, using the app key and secret from configuration, and then reads the token from the
 * parsed JSON reply.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckHttpUtil;
import com.quaralia.check.util.CheckReflectUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口service类
 */
public class CheckTokenService {

    // 读取token
    public String getToken() {
        String key = CheckClassPathUtil.getConfigValue("epointframe", "SOA_Appkey_secret");
        // The entry holds "key;secret". "k;s" gives key "k" and secret "s", while "k" alone, or
        // three or more parts, leaves the secret empty.
        String[] keyArray = key.split(";");
        String appKey = keyArray[0];
        String appKeySecret = "";
        if (keyArray.length == 2) {
            appKeySecret = keyArray[1];
        }
        String address = CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_url") + "/rest/oauth2/token";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("client_id", appKey);
        params.put("client_secret", appKeySecret);
        params.put("grant_type", "client_credentials");
        String json = "";
        json = CheckHttpUtil.doPost(address, params);
        Map<String, Object> result = new HashMap<String, Object>();

        // The framework's JSON helper is called statically through reflection, hence the null
        // target below. A parse failure is printed and leaves result as the empty map, so no token
        // comes back.
        Class FastJsonUtil = CheckClassUtil.getClass("com.quaralia.core.utils.json.FastJsonUtil");
        Method jsonToMap = CheckReflectUtil.findMethod(FastJsonUtil, "jsonToMap", String.class);
        try {
            result = (Map<String, Object>) CheckReflectUtil.invokeMethod(jsonToMap, null, json);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The token is read from the nested "custom" object, not from the top level of the
        // response. A response without it gives no token.
        Map<String, Object> custom = result == null ? null : (Map<String, Object>) result.get("custom");
        String token = custom == null ? null : (String) custom.get("access_token");
        return token;
    }
}
