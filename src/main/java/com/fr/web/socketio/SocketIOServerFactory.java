/*
 * Static access point to the socket.io server that the activator creates, used to find a connected
 * client or broadcast operations by namespace. The overloads without a namespace argument use
 * "/system". Each lookup returns null before a server has been set or when the named namespace is
 * not registered.
 */
package com.fr.web.socketio;

import com.fr.third.socketio.BroadcastOperations;
import com.fr.third.socketio.SocketIOClient;
import com.fr.third.socketio.SocketIONamespace;

import java.util.UUID;

public class SocketIOServerFactory {

    private static com.fr.third.socketio.SocketIOServer server = null;

    public static SocketIOClient getSocketIOClient(UUID sessionId) {
        return getSocketIOClient(WebSocketConstants.SYSTEM_NAMESPACE, sessionId);
    }

    public static SocketIOClient getSocketIOClient(String namespaceName, UUID sessionId) {
        if (server == null) {
            return null;
        }
        SocketIONamespace namespace = server.getNamespace(namespaceName);
        if (namespace == null) {
            return null;
        }
        return namespace.getClient(sessionId);
    }

    public static BroadcastOperations getBroadcastOperations() {
        return getBroadcastOperations(WebSocketConstants.SYSTEM_NAMESPACE);
    }

    public static BroadcastOperations getBroadcastOperations(String namespaceName)  {
        if (server == null) {
            return null;
        }
        SocketIONamespace namespace = server.getNamespace(namespaceName);
        if (namespace == null) {
            return null;
        }
        return namespace.getBroadcastOperations();
    }

    protected static com.fr.third.socketio.SocketIOServer getSocketIOServer() {
        return server;
    }

    /**
     * Called by the activator right after it builds the server and before it adds listeners or
     * starts it, so lookups can reach a server that is not yet started.
     */
    protected static void setSocketIOServer(com.fr.third.socketio.SocketIOServer server) {
        SocketIOServerFactory.server = server;
    }
}
