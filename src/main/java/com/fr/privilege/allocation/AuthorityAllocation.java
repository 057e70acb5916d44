/*
 * Pairs an Authority with its Allocation and stores them as XML: an AuthorityAllocation element
 * whose name attribute holds the authority name and whose child element is the Allocation. readXML
 * handles both the attribute pass and child-node passes, filling only the part each pass sees.
 * clone copies both parts so the copy can be changed without touching the original.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 权限与其分配信息的对应
 */
public class AuthorityAllocation implements XMLable {

    private static final long serialVersionUID = 4127362947301528836L;
    public static final String XML_TAG = "AuthorityAllocation";

    private Authority authority;
    private Allocation allocation;

    /**
     * Used for XML reading; both fields stay null until readXML fills them.
     */
    public AuthorityAllocation() {
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    /**
     * 读取XML: 属性name为权限名, 子节点Allocation为分配信息
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing name attribute leaves authority null instead of creating an Authority with
            // a null name.
            String name = reader.getAttrAsString("name", null);
            this.authority = name == null ? null : new Authority(name);
        }
        // Child nodes other than Allocation are ignored; if several Allocation children appear,
        // the last one read wins.
        if (reader.isChildNode() && Allocation.XML_TAG.equals(reader.getTagName())) {
            Allocation allo = new Allocation();
            reader.readXMLObject(allo);
            this.allocation = allo;
        }
    }

    /**
     * 写XML
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The name attribute is written only for a non-null name, so such a record reads back with
        // a null authority.
        if (authority != null && authority.getName() != null) {
            writer.attr("name", authority.getName());
        }
        if (allocation != null) {
            // The Allocation writes its own element nested inside this one, which is why end()
            // comes after it.
            allocation.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the field references; each part is then replaced by its own clone so
        // the two objects share no mutable parts.
        AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
        if (authority != null) {
            cloned.authority = (Authority) authority.clone();
        }
        if (allocation != null) {
            cloned.allocation = (Allocation) allocation.clone();
        }
        return cloned;
    }
}
