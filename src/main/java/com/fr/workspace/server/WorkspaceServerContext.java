/*
 * Static server-side state: the connection being served is kept per thread, while the port is a
 * single value shared by every thread.
 */
package com.fr.workspace.server;

import com.fr.workspace.connect.WorkspaceConnection;

public class WorkspaceServerContext {

    /**
     * Each thread sees only the connection it saved itself, and resetConnection clears it for the
     * calling thread only.
     */
    private static ThreadLocal<WorkspaceConnection> context = new ThreadLocal<WorkspaceConnection>();
    private static int port;

    public static WorkspaceConnection currentConnection() {
        return context.get();
    }

    public static void saveCurrentConnection(WorkspaceConnection connection) {
        // This check runs only when assertions are enabled.
        assert connection != null;
        context.set(connection);
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        WorkspaceServerContext.port = port;
    }

    public static void resetConnection() {
        context.set(null);
    }
}
