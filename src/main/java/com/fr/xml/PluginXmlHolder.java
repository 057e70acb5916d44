/*
 * Keeps one captured XML element, with its tag name, attributes, text and nested elements, as
 * built by ClassNotFoundHolder's recursive reader, and writes it back in the same shape. It is
 * filled through the constructor, addChild and setElementVal, because readXML does nothing.
 */
package com.fr.xml;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存找不到目标类的xml节点，包括节点名、属性、节点值和子节点，
 * 写xml时按原样写回。
 */
public class PluginXmlHolder implements XMLable, ParentNodeProvider {
    private String xmlTag;
    private Map<String, String> attrs;
    private String elementVal;
    private List<PluginXmlHolder> children = new ArrayList<PluginXmlHolder>();


    public PluginXmlHolder(String xmlTag, Map<String, String> attrs) {
        this.xmlTag = xmlTag;
        // The map is stored as given, not copied.
        this.attrs = attrs;
    }

    @Override
    public void addChild(PluginXmlHolder child) {
        children.add(child);
    }

    public void setElementVal(String elementVal) {
        this.elementVal = elementVal;
    }

    public String getXmlTag() {
        return xmlTag;
    }

    public String getAttr(String attrName) {
        if (attrs == null) {
            // A null map gives an empty string, whereas a missing name in a present map gives
            // null.
            return "";
        }

        return attrs.get(attrName);
    }

    /**
     * 返回xml的节点值
     *
     * @return String
     */
    public String getElementVal() {
        return elementVal;
    }

    /**
     * 返回子节点
     *
     * @return PluginXmlHolder[]
     */
    public PluginXmlHolder[] getChildren() {
        // Returns a new array, so changing it does not alter this holder's children.
        return children.toArray(new PluginXmlHolder[children.size()]);
    }

    @Override
    public void readXML(XMLableReader reader) {
    }


    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(xmlTag);

        // Attributes are written right after startTAG, before any text or child. A null attrs map
        // throws here.
        for (String key : attrs.keySet()) {
            writer.attr(key, attrs.get(key));
        }

        // Null text is skipped, so an element with no captured text is written without a text
        // node.
        if (elementVal != null) {
            writer.textNode(elementVal);
        }

        for (PluginXmlHolder child : children) {
            child.writeXML(writer);
        }

        // Closes the tag opened above, so each call writes exactly one element together with its
        // whole subtree.
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PluginXmlHolder clone = (PluginXmlHolder) super.clone();

        clone.elementVal = this.elementVal;
        clone.xmlTag = this.xmlTag;

        if (attrs != null) {
            clone.attrs = new HashMap(this.attrs);
        }

        // A new list holding the same child objects, so the clone shares nested holders with the
        // original.
        clone.children = new ArrayList(this.children);

        return clone;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals.
        return AssistUtils.hashCode(xmlTag, elementVal, attrs, children);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PluginXmlHolder &&
                AssistUtils.equals(this.xmlTag, ((PluginXmlHolder) obj).xmlTag) &&
                AssistUtils.equals(this.elementVal, ((PluginXmlHolder) obj).elementVal) &&
                AssistUtils.equals(this.attrs, ((PluginXmlHolder) obj).attrs) &&
                AssistUtils.equals(this.children, ((PluginXmlHolder) obj).children);
    }
}
