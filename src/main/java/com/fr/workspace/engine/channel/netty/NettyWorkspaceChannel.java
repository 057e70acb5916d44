/*
 * Channel whose connection test always returns false, whose send always returns an empty array,
 * and whose close does nothing.
 */
package com.fr.workspace.engine.channel.netty;

import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.AbstractWorkspaceChannel;

class NettyWorkspaceChannel extends AbstractWorkspaceChannel {

    NettyWorkspaceChannel(WorkspaceConnection connection) {
        super(connection);
    }

    @Override
    public boolean testConnection() {
        return false;
    }

    @Override
    public byte[] send(byte[] content) {
        return new byte[0];
    }

    @Override
    public void close() {

    }
}
