/*
 * Stand-in for the host application (not part of the tool): the product plug-in that the host web app
 * hands the tool, reporting the product named in its product.properties.
 */
package com.quaralia.check.info;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.check.api.ProductInfoApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class DemoProductInfo implements ProductInfoApi {

    @Override
    public JSONArray checkProductInfo() {
        Properties product = new Properties();
        try (InputStream in = DemoProductInfo.class.getClassLoader().getResourceAsStream("product.properties")) {
            if (in != null) {
                product.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JSONArray info = new JSONArray();
        info.add(item("产品名称", product.getProperty("productName", "")));
        info.add(item("产品版本", product.getProperty("productVersion", "")));
        return info;
    }

    private static JSONObject item(String name, String value) {
        JSONObject item = new JSONObject();
        item.put("name", name);
        item.put("value", value);
        return item;
    }
}
