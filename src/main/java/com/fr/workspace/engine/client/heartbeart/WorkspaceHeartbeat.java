/*
 * Contract for heartbeat tracking: start and stop it, report the beat period, record a beat from a
 * connection, and close a connection.
 */
package com.fr.workspace.engine.client.heartbeart;

import com.fr.workspace.base.WorkspaceAPI;
import com.fr.workspace.connect.WorkspaceConnection;

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Workspace_Heartbeat")
public interface WorkspaceHeartbeat {

    void start();

    void stop();

    int getInterval();

    void beat(WorkspaceConnection connection);

    void close(WorkspaceConnection connection);
}
