/*
 * Static entry points for remote workspaces. Both methods open a short-lived FunctionalHttpRequest
 * for handshake calls and release it. create then builds a long-lived HttpWorkspaceChannel for RPC
 * traffic.
 */
package com.fr.workspace.engine.channel;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.engine.channel.http.FunctionalHttpRequest;
import com.fr.workspace.engine.channel.http.HttpWorkspaceChannel;
import com.fr.workspace.engine.channel.http.WorkspaceHttpConnector;

import java.util.UUID;

public abstract class WorkspaceChannelFactory {

    /**
     * 测试远程环境是否存在
     * @param connectionInfo 连接
     * @return
     */
    public static boolean testConnection(WorkspaceConnectionInfo connectionInfo) throws Exception {
        FunctionalHttpRequest connector = new FunctionalHttpRequest(connectionInfo);

        // The VT check runs first, so a server that validateVT rejects fails with
        // RegistEditionException before any credentials are sent.
        connector.validateVT();
        String token = connector.getToken(connectionInfo);
        connector.release();

        return StringUtils.isNotEmpty(token);
    }

    /**
     * 创建通道
     * @param connectionInfo 连接
     * @return
     */
    public static WorkspaceChannel create(WorkspaceConnectionInfo connectionInfo) throws Exception {
        FunctionalHttpRequest request = new FunctionalHttpRequest(connectionInfo);

        // getToken throws WorkspaceAuthException on an empty token, so create never builds a
        // channel without one.
        String token = request.getToken(connectionInfo);
        String versionNum = request.getServerVersion();

        // record only logs its own failures, so they never stop channel creation.
        request.record(connectionInfo);
        request.release();

        // A version mismatch only logs a warning; the channel is still built.
        if (!AssistUtils.equals(WorkContext.getVersion(), versionNum)) {
            // Each new connection gets a fresh random UUID as its id, together with the user name
            // and the token obtained above.
            FineLoggerFactory.getLogger().warn("Connect failed. " +
                    "The server version is {}, while designer version is {}", versionNum, WorkContext.getVersion());
        }
        // 新的通道创建
        return new HttpWorkspaceChannel(new WorkspaceHttpConnector(
                connectionInfo.getUrl(), connectionInfo.getCertPath(), connectionInfo.getCertSecretKey(), 50),
                new WorkspaceConnection(UUID.randomUUID().toString(), connectionInfo.getUserName(), token));
    }
}
