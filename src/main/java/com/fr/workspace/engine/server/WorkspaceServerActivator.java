/*
 * Start installs a WorkspaceServerInvoker as the message handler and starts the heartbeat. Stop
 * reverses both in opposite order.
 */
package com.fr.workspace.engine.server;

import com.fr.module.Activator;
import com.fr.workspace.WorkContext;
import com.fr.workspace.engine.client.heartbeart.WorkspaceHeartbeat;
import com.fr.workspace.engine.rpc.WorkspaceServerInvoker;

public class WorkspaceServerActivator extends Activator {
    @Override
    public void start() {
        WorkContext.setMessageHandler(new WorkspaceServerInvoker());
        WorkContext.getCurrent().get(WorkspaceHeartbeat.class).start();
    }

    @Override
    public void stop() {
        WorkContext.getCurrent().get(WorkspaceHeartbeat.class).stop();
        WorkContext.setMessageHandler(null);
    }
}
