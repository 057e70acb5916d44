/*
 * Singleton key for MultiTypeEventHolder entries. It implements StableKey directly instead of
 * extending BaseStableKey.
 */
package com.fr.web.socketio;

import com.fr.module.StableKey;

public class MultiTypeEventKey implements StableKey<MultiTypeEventHolder> {

    public static final MultiTypeEventKey KEY = new MultiTypeEventKey();

    private MultiTypeEventKey() {

    }
}
