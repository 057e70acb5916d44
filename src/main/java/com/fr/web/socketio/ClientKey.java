/*
 * Singleton key whose value type is UUID. The private constructor keeps KEY the only instance.
 */
package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

import java.util.UUID;

public class ClientKey extends BaseStableKey<UUID> {

    public static final ClientKey KEY = new ClientKey();

    private ClientKey () {

    }
}
