/*
 * Singleton entry point: it hands connection tests to WorkspaceChannelFactory, and to connect it
 * creates a channel from the info and wraps it in a FineWorkspaceClient, whose heartbeat starts
 * during construction.
 */
package com.fr.workspace.engine.client;

import com.fr.workspace.connect.WorkspaceClient;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.connect.WorkspaceConnector;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import com.fr.workspace.engine.channel.WorkspaceChannelFactory;

/**
 * Description: Workspace connector
 */
public class FineWorkspaceConnector  implements WorkspaceConnector {

    private static final FineWorkspaceConnector INSTANCE = new FineWorkspaceConnector();

    public static FineWorkspaceConnector getInstance(){
        return INSTANCE;
    }

    private FineWorkspaceConnector(){}

    @Override
    public boolean testConnection(WorkspaceConnectionInfo connectionInfo) throws Exception {
        return WorkspaceChannelFactory.testConnection(connectionInfo);
    }

    @Override
    public WorkspaceClient connect(WorkspaceConnectionInfo connectionInfo) throws Exception {
        // If channel creation fails, the error reaches the caller and no client is built.
        WorkspaceChannel channel = WorkspaceChannelFactory.create(connectionInfo);
        return new FineWorkspaceClient(channel);
    }

}
