/*
 * Runtime exception raised when a config change is refused for lack of remote design permission,
 * with a localized message and a fixed error code.
 */
package com.fr.config.exception;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class RemoteConfigChangeNoPermissionException extends IntelligenceRuntimeException {

    private static final long serialVersionUID = 3603070689377369663L;

    public RemoteConfigChangeNoPermissionException(String key) {
        // The key is passed into the localized template, so the message names the item whose
        // change was refused.
        super(InterProviderFactory.getProvider().getLocText("Fine-Core_Transaction_Remote_Design_No_Permission", key));
    }

    @Override
    public String errorCode(){
        return "31300106";
    }
}
