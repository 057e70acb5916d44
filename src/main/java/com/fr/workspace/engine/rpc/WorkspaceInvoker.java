/*
 * Client side of the workspace RPC. It stamps the connection's user name, id and token onto an
 * Invocation, serializes it through a GZip-wrapped serializer, sends the bytes over the channel
 * and deserializes the reply into a Result. Failures are never thrown to the caller: an empty
 * reply or any Throwable becomes a FineResult carrying the exception.
 */
package com.fr.workspace.engine.rpc;

import com.fr.log.FineLoggerFactory;
import com.fr.rpc.FineResult;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.serialization.GZipSerializerWrapper;
import com.fr.serialization.SerializerHelper;
import com.fr.stable.ArrayUtils;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.WorkspaceChannel;

class WorkspaceInvoker {
    private final WorkspaceChannel channel;

    WorkspaceInvoker(WorkspaceChannel channel) {
        assert channel != null;
        this.channel = channel;
    }

    public Result invoke(Invocation invocation) {
        try {
            FineLoggerFactory.getLogger().debug("Workspace RPC : {}", invocation);
            // Metadata must be added before serializing, so the server receives the credentials it
            // validates.
            initMetaData(invocation);
            byte[] response = channel.send(SerializerHelper.serialize(invocation, GZipSerializerWrapper.wrap(
                    InvocationSerializer.getDefault()
            )));

            // An empty or null reply is reported as a result holding an exception, not thrown.
            if (ArrayUtils.isEmpty(response)) {
                FineResult result = new FineResult();
                result.setException(new RuntimeException("Server workspace no response."));
                return result;
            }

            Result result = SerializerHelper.deserialize(response, GZipSerializerWrapper.wrap(
                    ResultSerializer.getDefault()
            ));
            FineLoggerFactory.getLogger().debug("Workspace RPC done : {}", invocation);
            return result;

        } catch (Throwable e) {
            FineResult result = new FineResult();
            result.setException(e);
            FineLoggerFactory.getLogger().debug("Workspace RPC failed : {}", invocation);
            return result;
        }
    }

    private void initMetaData(Invocation invocation) {
        WorkspaceConnection connection = channel.getConnection();
        invocation.addMetaData("username", connection.getUserName());
        invocation.addMetaData("id", connection.getId());
        invocation.addMetaData("token", connection.getToken());
    }
}
