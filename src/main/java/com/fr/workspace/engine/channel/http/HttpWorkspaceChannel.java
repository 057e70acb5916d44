/*
 * Channel that sends RPC payloads through a WorkspaceHttpConnector and returns the reply bytes;
 * testConnection always reports true without contacting the server, and close closes the
 * connector.
 */
package com.fr.workspace.engine.channel.http;

import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.AbstractWorkspaceChannel;

/**
 * 连接通道
 */
public class HttpWorkspaceChannel extends AbstractWorkspaceChannel {
    private final WorkspaceHttpConnector connector;

    public HttpWorkspaceChannel(WorkspaceHttpConnector connector, WorkspaceConnection connection) {
        super(connection);
        // Like the connection check in the superclass, this assert only runs with -ea.
        assert connector != null;

        this.connector = connector;
    }

    /**
     * 这里先直接返回了true
     *
     * @return
     */
    @Override
    public boolean testConnection() {
        return true;
    }

    @Override
    public byte[] send(byte[] bytes) {
        return connector.request(bytes);
    }

    @Override
    public void close() {
        connector.close();
    }
}
