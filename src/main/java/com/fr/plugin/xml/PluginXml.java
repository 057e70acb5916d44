/*
 * Plugin view that also exposes its descriptor elements, looked up by known name or enumerated.
 */
package com.fr.plugin.xml;

import com.fr.plugin.view.PluginView;

import java.util.Enumeration;

public interface PluginXml extends PluginView {

    PluginXmlElement getElement(PluginElementName pluginElementName);

    Enumeration<PluginXmlElement> elements();
}
