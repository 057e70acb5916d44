/*
 * Lets the top-level holder and nested holders both receive captured child nodes during recursive
 * reading.
 */
package com.fr.xml;

/**
 * 提供一个父节点
 */
public interface ParentNodeProvider {
    public void addChild(PluginXmlHolder child);
}
