/*
 * Base for header and footer elements; clone returns Object's shallow, field-by-field copy.
 */
package com.fr.base.headerfooter;

/**
 * 页眉页脚元素的基类
 */
public abstract class AbstractHFElement implements HFElement {

    private static final long serialVersionUID = 6287134623947651321L;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
