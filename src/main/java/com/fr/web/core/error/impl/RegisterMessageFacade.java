/*
 * Message facade for edition registration failures, carrying the exception whose details fill the
 * final message.
 */
package com.fr.web.core.error.impl;

import com.fr.general.log.MessageFormatter;
import com.fr.license.exception.RegistEditionException;

public class RegisterMessageFacade extends AbstractMessageFacade {

    private RegistEditionException exception;

    public RegisterMessageFacade(String msg, RegistEditionException exception) {
        super(msg);
        this.exception = exception;
    }

    @Override
    public String finalValue(String msg) {
        // Formats the passed message, not the stored one, with the exception's getFunc() string as
        // its single argument.
        return MessageFormatter.arrayFormat(msg, new Object[]{exception.getFunc().toString()}).getMessage();
    }
}
