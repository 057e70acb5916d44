/*
 * Holds the raw message string shared by concrete facades, answers emptiness and substring queries
 * against it and prints as it; subclasses supply finalValue.
 */
package com.fr.web.core.error.impl;

import com.fr.stable.StringUtils;
import com.fr.web.core.error.MessageFacade;

public abstract class AbstractMessageFacade implements MessageFacade {

    protected String msg;

    public AbstractMessageFacade(String msg) {
        this.msg = msg;
    }

    @Override
    public boolean isEmpty() {
        return StringUtils.isEmpty(this.msg);
    }

    @Override
    public boolean contains(String text) {
        // Unlike isEmpty, this needs a non-null msg.
        return this.msg.contains(text);
    }

    @Override
    public String toString() {
        return this.msg;
    }
}
