/*
 * Global started flag, set to true by the activator once a server start succeeds.
 */
package com.fr.web.socketio;

public class WebSocketEnv {

    private static boolean startup = false;

    public static void setStatus(boolean status) {
        startup = status;
    }

    public static boolean isStartup() {
        return startup;
    }
}
