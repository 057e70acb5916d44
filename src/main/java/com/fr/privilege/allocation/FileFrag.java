/*
 * One path, stored in XML as a FileFrag element with a path attribute and compared by that path:
 * equals, hashCode and toString all use it, so FileFragList.contains and remove find a fragment by
 * its path.
 */
package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 文件块: 权限所分配的文件(或目录)的路径描述
 */
public class FileFrag implements XMLable {

    private static final long serialVersionUID = -6702335873582934061L;
    public static final String XML_TAG = "FileFrag";

    private String path;

    /**
     * Used for XML reading; path stays null until readXML sets it.
     */
    public FileFrag() {
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing path attribute leaves path null.
            this.path = reader.getAttrAsString("path", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null path writes an element without the attribute, which reads back as null.
        if (path != null) {
            writer.attr("path", path);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileFrag && ComparatorUtils.equals(((FileFrag) o).path, this.path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; the path String is shared.
        return super.clone();
    }

    @Override
    public String toString() {
        return path;
    }
}
