/*
 * Shared values: the default namespace, the no-port sentinel from port selection, and the ping
 * timeout in milliseconds.
 */
package com.fr.web.socketio;

public class WebSocketConstants {

    public static final String SYSTEM_NAMESPACE = "/system";
    public static final int NO_AVAILABLE_PORT = -1;
    public static final int PING_TIMEOUT = 30 * 1000;

    private WebSocketConstants() {

    }
}
