/*
 * Lifecycle events of a workspace connection, each carrying that connection as its payload.
 */
package com.fr.workspace.server;

import com.fr.event.Event;
import com.fr.workspace.connect.WorkspaceConnection;

public enum  WorkspaceServerEvent implements Event<WorkspaceConnection> {

    CONNECTED,

    HEARTBEAT,

    DISCONNECTED
}
