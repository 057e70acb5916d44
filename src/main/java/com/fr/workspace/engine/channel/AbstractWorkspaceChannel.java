/*
 * Base channel that stores the WorkspaceConnection given at construction and returns it from
 * getConnection; subclasses supply testing, sending and closing.
 */
package com.fr.workspace.engine.channel;

import com.fr.workspace.connect.WorkspaceConnection;

/**
 * 总结下通道的方法
 */
public abstract class AbstractWorkspaceChannel implements WorkspaceChannel {
    private final WorkspaceConnection connection;

    public AbstractWorkspaceChannel(WorkspaceConnection connection) {
        assert connection != null;

        this.connection = connection;
    }

    @Override
    public WorkspaceConnection getConnection() {
        return connection;
    }
}
