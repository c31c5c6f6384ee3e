/*
 * Stand-in for the host framework (not part of the tool): JSON helper on fastjson.
 */
package com.quaralia.core.utils.json;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class FastJsonUtil {

    /** A JSON object as a map; nested objects are maps too. */
    public static Map<String, Object> jsonToMap(String json) {
        return JSON.parseObject(json);
    }
}
