/*
 * Singleton key for the ConnectHolder entries that the activator reads at start.
 */
package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

public class ConnectKey extends BaseStableKey<ConnectHolder> {

    public static final ConnectKey KEY = new ConnectKey();

    private ConnectKey() {

    }
}
