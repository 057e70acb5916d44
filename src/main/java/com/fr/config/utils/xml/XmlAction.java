/*
 * Strategy for turning an XMLable into XMLPrintWriter output. The built-in NORMAL ignores any wrap
 * tags and lets the object write itself.
 */
package com.fr.config.utils.xml;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;

public interface XmlAction {
    XmlAction NORMAL = new XmlAction() {
        @Override
        public void write(XMLPrintWriter writer, XMLable xmLable, String... wrapTags) {
            xmLable.writeXML(writer);
        }
    };

    void write(XMLPrintWriter writer, XMLable xmLable, String... wrapTags);
}
