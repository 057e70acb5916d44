/*
 * Transport choices, where the activator configures SSL only for the SSL value.
 */
package com.fr.web.socketio;

public enum WebSocketProtocol {
    PLAIN("plain"),
    SSL("ssl");

    private String protocol;

    WebSocketProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Exact, case-sensitive match on the lowercase names, so anything else (null or "SSL", for
     * example) yields PLAIN.
     */
    public static WebSocketProtocol parse(String protocol) {
        for (WebSocketProtocol wSP: WebSocketProtocol.values()) {
            if (wSP.protocol.equals(protocol)) {
                return wSP;
            }
        }
        return PLAIN;
    }
}
