/*
 * Singleton key for the EventHolder entries that the activator registers with addEventListener.
 */
package com.fr.web.socketio;

import com.fr.module.BaseStableKey;

public class EventKey extends BaseStableKey<EventHolder> {

    public static final com.fr.web.socketio.EventKey KEY = new EventKey();

    private EventKey() {

    }
}
