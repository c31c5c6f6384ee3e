/*
 * Turns an XML string into a JSON string by walking the DOM that CheckReadXML builds, with
 * elementValue recursing through child elements. Ordered JSON objects keep the document order of
 * keys. An input that yields no document leaves the outer object empty, giving "{}".
 */
package com.quaralia.check.xml;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml转json工具类
 */
public class CheckXml2JsonUtil
{

    /**
     * xml文本转json字符串：根元素名为最外层的键；子元素名为键，同名的兄弟元素合为数组（只有一个时为对象或字符串）；
     * 没有子元素的元素取其去掉首尾空白的文本。属性和注释忽略。xml无法解析时返回 "{}"。
     *
     * @param xml xml文本
     * @return json字符串
     */
    public static String xml2JSON(String xml) {
        JSONObject json = new JSONObject(true);
        Document doc = new CheckReadXML(xml).getDocument();
        if (doc != null) {
            Element root = doc.getDocumentElement();
            json.put(root.getTagName(), elementValue(root));
        }
        return json.toJSONString();
    }

    /**
     * 元素的值：有子元素时为JSONObject，否则为文本
     */
    private static Object elementValue(Element element) {
        // elementValue only ever returns a String or a JSONObject, so a JSONArray under a name
        // must have come from merging earlier siblings.
        JSONObject obj = new JSONObject(true);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            String name = child.getTagName();
            Object value = elementValue(child);
            Object old = obj.get(name);
            if (old == null) {
                obj.put(name, value);
            }
            else if (old instanceof JSONArray) {
                ((JSONArray) old).add(value);
            }
            else {
                // The second same-named sibling turns the single value into an array:
                // <a><b>1</b><b>2</b></a> gives {"a":{"b":["1","2"]}}.
                JSONArray array = new JSONArray();
                array.add(old);
                array.add(value);
                obj.put(name, array);
            }
        }
        if (obj.isEmpty()) {
            // Only when no child elements exist is text used, so text mixed with child elements is
            // dropped, and an empty element <d/> becomes "".
            return element.getTextContent().trim();
        }
        return obj;
    }
}
