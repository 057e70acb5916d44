/*
 * Base for XML-backed holders, adding an optional XML tag; withTag becomes true only through the
 * constructor that takes a tag.
 */
package com.fr.config.holder.impl.xml;

import com.fr.config.holder.AbstractHolder;

public abstract class AbstractXmlHolder<T> extends AbstractHolder<T> {

    protected boolean withTag;

    protected String xmlTag;


    public AbstractXmlHolder(String namespace, T t, Class classType) {
        super(namespace, t, classType);
    }

    public AbstractXmlHolder(String namespace, T t, Class classType, String xmlTag) {
        super(namespace, t, classType);
        this.withTag = true;
        this.xmlTag = xmlTag;
    }

}
