/*
 * Signals a session refused under the key Fine-Core_Unregistered_Or_Overflow. The no-argument form
 * looks up localized text by that key and also passes the key; every instance reports the same
 * error code.
 */
package com.fr.web.core;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.locale.InterProviderFactory;

public class SessionOverFlowException extends IntelligenceLocalizedException{

    private static final long serialVersionUID = -3037925563931146292L;

    public SessionOverFlowException() {
        super(InterProviderFactory.getProvider().getLocText("Fine-Core_Unregistered_Or_Overflow"), "Fine-Core_Unregistered_Or_Overflow");
    }

    public SessionOverFlowException(String msg) {
        super(msg);
    }

    @Override
    public String errorCode() {
        return "11100015";
    }
}
