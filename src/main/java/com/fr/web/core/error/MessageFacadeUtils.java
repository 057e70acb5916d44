/*
 * Picks a message wrapper by exception type: a RegistEditionException yields the register-specific
 * facade, while any other throwable, null included, yields one whose finalValue returns its
 * argument unchanged.
 */
package com.fr.web.core.error;

import com.fr.license.exception.RegistEditionException;
import com.fr.web.core.error.impl.AbstractMessageFacade;
import com.fr.web.core.error.impl.RegisterMessageFacade;

public class MessageFacadeUtils {

    private MessageFacadeUtils() {
    }

    public static MessageFacade parse(String msg, Throwable e) {
        if (e instanceof RegistEditionException) {
            return new RegisterMessageFacade(msg, (RegistEditionException)e);
        }
        return new AbstractMessageFacade(msg) {
            @Override
            public String finalValue(String msg) {
                return msg;
            }
        };
    }
}
