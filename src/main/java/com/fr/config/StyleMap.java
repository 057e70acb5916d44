/*
 * Keeps named styles in insertion order and moves them to and from XML: readXML fills the map from
 * SAttr children that each pair a name with one Style element, writeXML emits one SAttr per
 * non-null entry inside a Styles element, and put and getAllStyles work on the same live map.
 */
package com.fr.config;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

public class StyleMap implements XMLable {
    private Map<String, Style> styleMap = new LinkedHashMap<String, Style>();

    @Override
    public void readXML(XMLableReader reader) {
        // Attribute processing marks the start of a fresh read, so entries left from earlier reads
        // or puts are discarded.
        if (reader.isAttr()) {
            styleMap.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("SAttr".equals(tagName)) {
                String key = "";
                String tmpKey = reader.getAttrAsString("name", null);
                if (tmpKey != null) {
                    key = tmpKey;
                }
                reader.readXMLObject(new XMLObject(key) {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                            String styleName = reader.getAttrAsString("style_name", null);
                            // A Style element with a style_name attribute is skipped, so only
                            // styles read in full by readFullStyle enter the map.
                            if (styleName != null) {
                                return;
                            }
                            Style style = BaseXMLUtils.readFullStyle(reader);
                            styleMap.put((String) (this.getObject()), style);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Styles");
        for (String key : styleMap.keySet()) {
            Style style = styleMap.get(key);
            if (style != null) {
                writer.startTAG("SAttr").attr("name", key);
                BaseXMLUtils.writeStyle(writer, style);
                writer.end();
            }
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        StyleMap cloned = (StyleMap) super.clone();
        // The copy gets its own map, so puts on one do not show in the other, but both still hold
        // the same Style objects.
        cloned.styleMap = new LinkedHashMap<String, Style>(styleMap);
        return cloned;
    }

    public void put(String styleName, Style style) {
        styleMap.put(styleName, style);
    }


    public Map<String, Style> getAllStyles() {
        return styleMap;
    }
}
