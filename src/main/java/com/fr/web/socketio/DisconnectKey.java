/*
 * Singleton key under which DisconnectHolder entries are collected for the activator.
 */
package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

public class DisconnectKey extends BaseStableKey<DisconnectHolder>  {
    public static final DisconnectKey KEY = new DisconnectKey();

    private DisconnectKey() {
    }
}
