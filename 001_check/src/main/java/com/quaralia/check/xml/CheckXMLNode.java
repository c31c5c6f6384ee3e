/*
 * Holds a tag name, a text value, an attribute list and a child list, forming a tree built by
 * CheckReadXML or by hand. Attributes are themselves CheckXMLNode name/value pairs. Both lists are
 * created lazily by their getters, so callers can add to them directly, and setting either to null
 * just makes the next getter create a fresh empty list.
 */
package com.quaralia.check.xml;

import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckXMLNode
{

    private String tagName = null;
    private String textValue = null;
    private List<CheckXMLNode> attribute;
    private List<CheckXMLNode> children;

    public CheckXMLNode() {

    }

    public CheckXMLNode(String tagName) {
        this.tagName = tagName;
    }

    public CheckXMLNode(String tagName, String textValue) {
        this.tagName = tagName;
        this.textValue = textValue;
    }

    public CheckXMLNode(String tagName, String textValue, String attributeName, String attributeValue) {
        this.tagName = tagName;
        this.textValue = textValue;
        // The attribute is added only when CheckStringUtil.isNotEmpty accepts the name; the value
        // is stored whatever it is.
        if (CheckStringUtil.isNotEmpty(attributeName)) {
            this.getAttribute().add(new CheckXMLNode(attributeName, attributeValue));
        }
    }

    public void addAttribute(CheckXMLNode attribute) {
        this.getAttribute().add(attribute);
    }

    public void addChildNode(CheckXMLNode childNode) {
        this.getChildren().add(childNode);
    }

    public CheckXMLNode addChildNode(String tagName, String textValue) {
        CheckXMLNode node = new CheckXMLNode(tagName, textValue);
        this.getChildren().add(node);
        return node;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public List<CheckXMLNode> getAttribute() {
        // A list passed to setAttribute is stored by reference, so later adds go into the caller's
        // list; the same holds for setChildren.
        if (attribute == null) {
            attribute = new ArrayList<CheckXMLNode>(); // 节点的属性
        }
        return attribute;
    }

    public void setAttribute(List<CheckXMLNode> attribute) {
        this.attribute = attribute;
    }

    public List<CheckXMLNode> getChildren() {
        if (children == null) {
            children = new ArrayList<CheckXMLNode>();// 子节点
        }
        return children;
    }

    public void setChildren(List<CheckXMLNode> children) {
        this.children = children;
    }

    public boolean isLeaf() {
        // Calling getChildren creates the empty list on first use; attributes do not count as
        // children.
        return this.getChildren().size() == 0;
    }

}
