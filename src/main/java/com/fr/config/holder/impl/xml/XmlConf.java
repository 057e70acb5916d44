/*
 * Holds a single XMLable configuration value. doSet picks among four XML writers by
 * isInterfaceType and whether a tag was given, or just keeps the value in t when there is no
 * namespace. doGet prefers cached data and otherwise reads storage directly; a null result falls
 * back to the current t, and a non-null one replaces it. Clone deep-copies the held object.
 */
package com.fr.config.holder.impl.xml;

import com.fr.config.utils.xml.XmlConfigReadCacheUtils;
import com.fr.config.utils.xml.XmlConfigReadUtils;
import com.fr.config.utils.xml.XmlConfigWriteUtils;
import com.fr.stable.xml.XMLable;

public class XmlConf<T extends XMLable> extends AbstractXmlHolder<XMLable> {

    public XmlConf(String nameSpace, XMLable xmLable, Class classType) {
        super(nameSpace, xmLable, classType);
    }

    public XmlConf(XMLable xmLable, Class classType) {
        this(null, xmLable, classType);
    }

    public XmlConf(XMLable xmLable, Class classType, String tag) {
        // Only this constructor sets a tag, which makes doSet use the tagged writers; the holder
        // starts without a namespace.
        super(null, xmLable, classType, tag);
    }


    @Override
    protected void doSet(XMLable xmLable) {
        if (this.nameSpace != null) {
            if (this.isInterfaceType) {
                if (this.withTag) {
                    XmlConfigWriteUtils.writeAmbiguousXmlObjectWithTag(this.nameSpace, this.property, xmLable, this.xmlTag);
                } else {
                    XmlConfigWriteUtils.writeAmbiguousXmlObject(this.nameSpace, this.property, xmLable);
                }
            } else {
                if (this.withTag) {
                    XmlConfigWriteUtils.writeExplicitXmlObjectWithTag(this.nameSpace, this.property, xmLable, this.classType, this.xmlTag);
                } else {
                    XmlConfigWriteUtils.writeExplicitXmlObject(this.nameSpace, this.property, xmLable, this.classType);
                }
            }

        } else {
            this.t = xmLable;
        }
    }

    @Override
    protected XMLable doGet() {
        if (this.nameSpace != null) {
            XMLable xmLable = null;
            if (this.getData() != null) {
                // Cached data is read whether or not the type is an interface, since classType is
                // passed in either case.
                xmLable = XmlConfigReadCacheUtils.readObject(nameSpace, property, getData(), getClassInfo(), classType, getIgnoreClasses());
            } else {
                if (this.isInterfaceType) {
                    xmLable = XmlConfigReadUtils.readAmbiguousXmlObject(this.nameSpace, this.property, getIgnoreClasses());
                } else {
                    xmLable = XmlConfigReadUtils.readExplicitXmlObject(this.nameSpace, this.property, this.classType, getIgnoreClasses());
                }
            }
            // Nothing stored leaves t as the default or the last value read.
            if (xmLable == null) {
                return this.t;
            }
            this.t = xmLable;
        }
        return this.t;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        XmlConf newObj = (XmlConf) super.clone();
        if (t != null) {
            // The held object is cloned so the copy does not share it with the original holder.
            newObj.t = (XMLable) t.clone();
        }
        return newObj;
    }
}
