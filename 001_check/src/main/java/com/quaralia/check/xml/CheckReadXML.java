/*
 * Parses XML from a file path ending in .xml, an XML string or an InputStream into a DOM document
 * at construction, then answers queries by walking that document. Each search starts at the root
 * and visits elements depth first in document order; an element matches by exact tag name or, when
 * no tag is given, by exact full text content. Each match is copied into a CheckXMLNode with its
 * attributes, and every element beneath it is copied into its children, so nested matches end up
 * inside their ancestor. A CheckXmlParserHandler, when supplied, receives each element instead,
 * nothing is collected, and returning true stops the walk.
 */
package com.quaralia.check.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 操作xml的读取的类
 * 
 */
public class CheckReadXML
{

    // 定义xml声明，如果报文中没有定义则默认添加
    private static final String XMLTAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * When set, checkBreakPoint hands every element to it and skips the built-in matching.
     */
    private CheckXmlParserHandler xmlParserHandler = null;

    /**
     * 文档处理对象
     */
    private Document doc = null;

    public CheckReadXML(Object source) {
        this(source, null);
    }

    public CheckReadXML(Object source, CheckXmlParserHandler xmlParserHandler) {
        // Parsing happens before the handler is stored; any failure is printed and leaves doc
        // null, after which every query returns null or an empty list.
        initDocument(source);
        this.xmlParserHandler = xmlParserHandler;
    }

    /**
     * 通过节点标签获取节点的值
     * 
     * @param tagName
     *            标签名称
     * @return 标签对应的节点值
     */
    public String getTextContentByTag(String tagName) {
        String result = null;
        // The value is the DOM text content of the first match, which joins the text of all its
        // descendants, including whitespace between child tags.
        CheckXMLNode node = getXMLNodeByTag(tagName);
        if (node != null) {
            result = node.getTextValue();
        }
        return result;
    }

    /**
     * 通过节点标签名称获取文档节点
     * 
     * @param tagName
     *            标签名称
     * @return XMLNode对象
     */
    public CheckXMLNode getXMLNodeByTag(String tagName) {
        List<CheckXMLNode> xmlNodeList = new ArrayList<CheckXMLNode>();
        // The whole document is still walked; only the first match in document order is kept.
        getXMLNode(tagName, null, xmlNodeList);
        if (xmlNodeList.size() > 0) {
            return xmlNodeList.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * 通过节点内容查找节点
     * 
     * @param text
     *            节点文本内容
     * @return XMLNode对象
     */
    public CheckXMLNode getXMLNodeByText(String text) {
        List<CheckXMLNode> xmlNodeList = new ArrayList<CheckXMLNode>();
        // An element matches only when its complete text content, descendants included, equals the
        // argument; a parent whose only child has the same text matches too, and that child then
        // lands in the parent's children.
        getXMLNode(null, text, xmlNodeList);
        if (xmlNodeList.size() > 0) {
            return xmlNodeList.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * 通过节点标签名称获取文档节点列表
     * 
     * @param tagName
     *            节点名称
     * @return XMLNode对象清单
     */
    public List<CheckXMLNode> getXMLNodeListByTag(String tagName) {
        List<CheckXMLNode> XMLNodeList = new ArrayList<CheckXMLNode>();
        // Holds top-level matches only: a match nested inside another match is added to the outer
        // copy's children, not to this list.
        getXMLNode(tagName, null, XMLNodeList);
        return XMLNodeList;
    }

    /**
     * 通过节点文本内容查找节点列表
     * 
     * @param text
     *            节点文本内容
     * @return XMLNode对象清单
     */
    public List<CheckXMLNode> getXMLNodeListByText(String text) {
        List<CheckXMLNode> xmlNodeList = new ArrayList<CheckXMLNode>();
        getXMLNode(null, text, xmlNodeList);
        return xmlNodeList;
    }

    public void parserXml() {
        // Walks the whole document for the handler's sake; the collected list is discarded.
        getXMLNode(null, null, new ArrayList<CheckXMLNode>());
    }

    public void recureNode(Node nodeEl, String tagName, List<CheckXMLNode> xmlNodeList) {
        // Starts at any node instead of the root, with no text criterion; if nodeEl is not an
        // element nothing is visited.
        recureDocument(nodeEl, tagName, null, xmlNodeList, null);
    }

    /**
     * 返回原始文档对象
     * 
     * @return doc
     */
    public Document getDocument() {
        return doc;
    }

    // 处理xml声明
    private static String dealXML(String xml) {
        String result = xml;
        // The check ignores case and leading whitespace, so content starting with " <?XML" gets no
        // prefix.
        if (!xml.toLowerCase().trim().startsWith("<?xml")) {
            result = XMLTAG + xml;
        }
        // 替换掉xml中不是实体（如&lt; &#60; &#x3c;）开头的&
        result = result.replaceAll("&(?!(?:[a-zA-Z][\\w.-]*|#\\d+|#x[0-9a-fA-F]+);)", "&amp;");
        return result;
    }

    /**
     * 递归遍历doc，通过节点标签名称或者节点文本内容查找节点列表
     * 
     * @param tagName
     *            节点标签名称
     * @param text
     *            节点文本内容
     * @param xmlNodeList
     *            用于存放结果的XMLNode对象清单
     */
    private void getXMLNode(String tagName, String text, List<CheckXMLNode> xmlNodeList) {
        if (doc != null) {
            Element root = doc.getDocumentElement(); // 取得根结点
            // A null parent marks top level, so the first matches go straight into xmlNodeList.
            recureDocument(root, tagName, text, xmlNodeList, null);
        }
    }

    private boolean recureDocument(Node nodeEl, String tagName, String text, List<CheckXMLNode> xmlNodeList,
            CheckXMLNode xmlNode) {
        if (nodeEl.getNodeType() == Node.ELEMENT_NODE) { // 只处理节点元素
            boolean breakPoint = false;
            // The result is either the copy of this element, which becomes the parent for its
            // descendants, or a Boolean where true means stop.
            Object obj = checkBreakPoint(nodeEl, tagName, text, xmlNodeList, xmlNode);
            if (obj instanceof CheckXMLNode) {
                xmlNode = (CheckXMLNode) obj;
            }
            else {
                breakPoint = (boolean) obj;
            }
            if (breakPoint) {
                // True unwinds every recursive call, so no later element is visited.
                return true;
            }
            NodeList nodeList = nodeEl.getChildNodes(); // 取得节点下面的所有节点
            if (nodeList != null) {
                int length = nodeList.getLength();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // Each child gets the same parent copy, so copies of sibling elements are
                        // appended to its children in document order.
                        if (recureDocument(nodeList.item(i), tagName, text, xmlNodeList, xmlNode)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 匹配到节点，取得该节点的属性值和属性名称
     * 
     * @param nodeEl
     *            文档节点
     * @param tagName
     *            节点标签名称
     * @param text
     *            节点文本内容
     * @param xmlNodeList
     *            节点集合
     * @param xmlNode
     *            XMLNode对象
     * @return XMLNode对象或者boolean值
     */
    private Object checkBreakPoint(Node nodeEl, String tagName, String text, List<CheckXMLNode> xmlNodeList,
            CheckXMLNode xmlNode) {
        boolean breakPoint = false;
        if (xmlParserHandler != null) {
            // With a handler, xmlNode stays null and nothing is added to any list.
            breakPoint = xmlParserHandler.parserElementNode(nodeEl);
        }
        else {
            // A null tag name switches to text matching; the two criteria are never combined.
            boolean tag = tagName == null ? false : true;
            // 是否跳出循环
            if ((tag && (tagName.equals(nodeEl.getNodeName()))) || // 节点名称是给定的标签
                    ((!tag) && (text.equals(nodeEl.getTextContent()))) || // 节点文本是给定的节点文本
                    xmlNode != null) { // 子节点
                // 取得节点的文本内容
                CheckXMLNode node = endDocument(nodeEl, xmlNodeList, xmlNode);
                // Returning the copy instead of false keeps the walk going into this element's
                // children.
                return node;
            }
        }
        return breakPoint;
    }

    // 取得节点的文本内容
    private CheckXMLNode endDocument(Node root, List<CheckXMLNode> xmlNodeList, CheckXMLNode xmlNode) {
        // Because text content includes all descendants, an element copy and its child copies can
        // repeat the same text.
        CheckXMLNode node = new CheckXMLNode(root.getNodeName(), root.getTextContent());
        // 取得节点的属性
        NamedNodeMap attributeMap = root.getAttributes();
        if (attributeMap != null) {
            int length = attributeMap.getLength();
            for (int i = 0; i < length; i++) {
                // Attributes become name/value CheckXMLNode pairs in the order the attribute map
                // returns them.
                node.getAttribute().add(new CheckXMLNode(attributeMap.item(i).getNodeName(),
                        attributeMap.item(i).getTextContent()));
            }
        }
        // Inside a match the copy goes under its parent, otherwise into the result list, so each
        // element is recorded once.
        if (xmlNode != null) {
            xmlNode.getChildren().add(node);
        }
        else {
            xmlNodeList.add(node);
        }
        return node;
    }

    /**
     * 初始化文档处理对象
     * 
     * @param xmlSource
     *            xml文件路径、xml字符串或输入流
     */
    private void initDocument(Object xmlSource) {
        // Parse and I/O errors, and a source that is neither String nor InputStream (failing at
        // the cast), are printed and leave doc null.
        try {
            // 通过java的工厂方法获取DocumentBuilderFactory对象
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止加载外部实体和外部DTD
            try {
                // If one feature is unsupported, the exception skips the remaining calls in this
                // block.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e) {
                // 解析器不支持这些特性时沿用默认配置
            }
            dbf.setXIncludeAware(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            if (xmlSource instanceof String) {
                // Only the suffix decides: such a string is always a path, and if the file is
                // missing doc stays null with no exception.
                if (xmlSource.toString().endsWith(".xml")) {
                    File newfile = new File(xmlSource.toString()); // 读取xml文件
                    if (newfile.exists()) {
                        try (FileInputStream fis = new FileInputStream(newfile)) {
                            this.doc = db.parse(fis);
                        }
                    }
                }
                else {
                    // Only string content gets the declaration and ampersand repair; files and
                    // streams are parsed as they are.
                    String content = dealXML(xmlSource.toString());
                    StringReader reader = new StringReader(content);
                    InputSource source = new InputSource(reader);
                    this.doc = db.parse(source);
                }
            }
            else {
                // The stream is left open for the caller to close.
                this.doc = db.parse((InputStream) xmlSource);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过xml内容查询指定节点信息
     * 
     * @param content
     *            xml内容
     * @param tag
     *            xml标签
     * @param retainTag
     *            是否需要保留标签
     * @return String xml内容
     */
    public static String getContentByTag(String content, String tag, boolean retainTag) {
        String result = null;
        // Plain substring search: only an opening tag written exactly as <tag>, with no attributes
        // or spaces, is found, otherwise null.
        int start = content.indexOf("<" + tag + ">");
        if (start != -1) {
            // tag.length() + 2 skips '<', the name and '>', and the end is the first closing tag
            // in content, which must exist; for "<a><b>1</b></a>" and "b", start is 3, the slice
            // runs 6 to 7 and gives "1", or "<b>1</b>" with retainTag.
            result = content.substring(start + tag.length() + 2, content.indexOf("</" + tag + ">"));
            if (retainTag) {
                result = "<" + tag + ">" + result + "</" + tag + ">";
            }
        }
        return result;
    }
}
