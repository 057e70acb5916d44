/*
 * Runtime exception signalling that the status service changed; the no-argument constructor
 * supplies a default message asking users to log in again, and errorCode returns a fixed code.
 */
package com.fr.store.detector.assist;

import com.fr.intelligence.IntelligenceRuntimeException;

public class StatusServiceChangedException extends IntelligenceRuntimeException {
    private static final long serialVersionUID = 5538061155959940837L;

    @Override
    public String errorCode() {
        return "21300046";
    }

    public StatusServiceChangedException() {
        super("the status service has changed, you need to log in again");
    }

    public StatusServiceChangedException(String message) {
        super(message);
    }
}
