/*
 * Reads persistence properties and pulls host and port out of JDBC connection strings. Both the
 * host and port methods use getHostAndPort. It takes the text after @ or //, whichever comes
 * first, up to the first /, ;, ? or comma. The caller then splits that text at colons.
 */
package com.quaralia.check.util;

import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库连接串工具类
 */
public class CheckJdbcUrlUtil {

    private CheckJdbcUrlUtil() {
    }

    /**
     * 读取类路径下 META-INF/persistence.xml 中的 property 配置
     *
     * @return name 与 value 的对应，文件不存在时为空
     */
    public static Map<String, String> readPersistenceXml() {
        Map<String, String> map = new HashMap<>();
        // The stream is closed automatically; a missing file gives an empty map, and an
        // IOException is printed while the properties collected so far are still returned.
        try (InputStream is = CheckClassUtil.getDefaultClassLoader().getResourceAsStream("META-INF/persistence.xml")) {
            if (is == null) {
                return map;
            }
            CheckReadXML readXML = new CheckReadXML(is);
            for (CheckXMLNode xmlNode : readXML.getXMLNodeListByTag("property")) {
                // Both start empty for each node, so a property without a value maps to an empty
                // string, one without a name is skipped, and a later duplicate name overwrites the
                // earlier value.
                String name = "";
                String value = "";
                for (CheckXMLNode attribute : xmlNode.getAttribute()) {
                    if ("name".equals(attribute.getTagName())) {
                        name = attribute.getTextValue();
                    }
                    if ("value".equals(attribute.getTagName())) {
                        value = attribute.getTextValue();
                    }
                }
                if (CheckStringUtil.isNotEmpty(name)) {
                    map.put(name, value);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 连接串中的主机，如 jdbc:mysql://h:p/db、jdbc:oracle:thin:@h:p:sid、jdbc:oracle:thin:@//h:p/svc
     *
     * @param url 连接串
     * @return 主机，取不到时为 ""
     */
    public static String getHostFromUrl(String url) {
        String hostAndPort = getHostAndPort(url);
        int index = hostAndPort.indexOf(':');
        // The host is everything before the first colon, e.g. db1:3306 gives db1, and a part with
        // no colon is returned whole.
        return index == -1 ? hostAndPort : hostAndPort.substring(0, index);
    }

    /**
     * 连接串中的端口
     *
     * @param url 连接串
     * @return 端口，取不到时为 ""
     */
    public static String getPortFromUrl(String url) {
        String hostAndPort = getHostAndPort(url);
        int index = hostAndPort.indexOf(':');
        // No colon means no port, so the result is the empty string.
        if (index == -1) {
            return "";
        }
        String port = hostAndPort.substring(index + 1);
        // The Oracle SID form leaves host:port:sid, so the port stops at the next colon, e.g.
        // db1:1521:orcl gives 1521.
        index = port.indexOf(':');
        return index == -1 ? port : port.substring(0, index);
    }

    /**
     * 连接串中 // 或 @ 之后到 / ; ? , 之前的部分
     */
    private static String getHostAndPort(String url) {
        if (url == null) {
            return "";
        }
        String rest;
        int at = url.indexOf('@');
        int slashes = url.indexOf("//");
        // @ is used only when it comes before //, e.g. jdbc:oracle:thin:@//h:1521/svc takes
        // //h:1521/svc after the @ and strips the leading slashes to h:1521/svc.
        if (at != -1 && (slashes == -1 || at < slashes)) {
            rest = url.substring(at + 1);
            if (rest.startsWith("//")) {
                rest = rest.substring(2);
            }
        } else if (slashes != -1) {
            rest = url.substring(slashes + 2);
        } else {
            // Neither marker present means no host part, so the empty string is returned.
            return "";
        }
        int end = rest.length();
        // Cuts at the earliest delimiter, e.g. h1:3306,h2:3306/db?x=1 stops at the comma and gives
        // h1:3306.
        for (char c : new char[] {'/', ';', '?', ','}) {
            int index = rest.indexOf(c);
            if (index != -1 && index < end) {
                end = index;
            }
        }
        return rest.substring(0, end).trim();
    }
}
