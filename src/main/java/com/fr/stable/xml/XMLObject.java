/*
 * Carries a result out of a readXML callback: start with obj, let readXML store the result there,
 * then call getObject.
 */
package com.fr.stable.xml;

/**
 * 读取XML时用来带出结果的对象, readXML里把读到的结果放入obj。
 */
public abstract class XMLObject implements XMLReadable {

    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
