/*
 * Holds one widget name and round-trips it through XML as a bare text node. equals and hashCode
 * depend only on the name, so two instances that both lack a name are equal and share hash 0.
 */
package com.fr.stable.js;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 控件名，作为参数值时表示对某个控件的引用，保存为XML时只保存名字。
 */
public class WidgetName implements XMLable {

    private static final long serialVersionUID = -1632254725893287046L;

    private String name;

    public WidgetName() {
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only character content sets the name, and any other reader event leaves it as it was.
        if (reader.isCharacters()) {
            this.name = reader.getElementValue();
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // A null name writes nothing, so toString on an instance read back from that XML still
        // returns null.
        if (name != null) {
            writer.textNode(name);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WidgetName
                && (name == null ? ((WidgetName) obj).name == null : name.equals(((WidgetName) obj).name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
