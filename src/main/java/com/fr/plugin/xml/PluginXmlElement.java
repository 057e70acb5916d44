/*
 * Descriptor node exposing its name, text content, attributes and child nodes, either all of them
 * or filtered by name.
 */
package com.fr.plugin.xml;

import com.fr.plugin.basic.AttributeReadable;

import java.util.List;

public interface PluginXmlElement extends AttributeReadable {

    String getName();

    String getContent();

    List<PluginXmlElement> children();

    List<PluginXmlElement> getChild(String name);
}
