/*
 * Server side of the workspace RPC. It decodes a GZip-compressed Invocation and checks that the
 * JWT subject of its token matches the claimed user name. It then records the connection and
 * invokes the method reflectively on the server-pool object registered for the method's declaring
 * class. Every outcome, value or exception, is packed into a FineResult and serialized back. An
 * empty byte array is returned only when even that serialization fails.
 */
package com.fr.workspace.engine.rpc;

import com.fr.log.FineLoggerFactory;
import com.fr.rpc.FineResult;
import com.fr.rpc.Invocation;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.security.JwtUtils;
import com.fr.serialization.GZipSerializerWrapper;
import com.fr.serialization.SerializerHelper;
import com.fr.stable.AssistUtils;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.connect.WorkspaceMessageHandler;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.exception.WorkspaceNotHitException;
import com.fr.workspace.engine.exception.impl.CommonWorkspaceExceptionTransformer;
import com.fr.workspace.server.WorkspaceServerContext;

import java.lang.reflect.Method;
import java.util.Map;

public class WorkspaceServerInvoker implements WorkspaceMessageHandler {
    @Override
    public byte[] handleMessage(byte[] request) {
        FineResult result = new FineResult();

        try {
            Invocation invocation;
            try {
                invocation = deserializeInvocation(request, result);
            } catch (Exception e) {
                // the deserialization failure is already stored in result
                return serializeResult(result);
            }
            try {
                FineLoggerFactory.getLogger().debug("Workspace RPC : {}", invocation);
                validate(invocation);

                Method method = invocation.getMethod();
                // Allows non-public methods to be invoked reflectively.
                method.setAccessible(true);

                Class<?> declaringClass = method.getDeclaringClass();
                Object target = FineObjectPool.getInstance().getServerPool().get(declaringClass);
                if (target == null) {
                    throw new WorkspaceNotHitException("Workspace rpc target not found by class " + declaringClass);
                }

                result.setResult(method.invoke(target, invocation.getParams()));
            } catch (Throwable e) {
                // The caught throwable, including an InvocationTargetException from Method.invoke,
                // passes through the exception transformer before being returned to the client.
                result.setException(CommonWorkspaceExceptionTransformer.getInstance().transform(e));
                if (invocation != null) {
                    FineLoggerFactory.getLogger().debug("Workspace RPC failed : {}", invocation);
                }
            } finally {
                // Runs whether the call succeeded or failed, so the connection saved in validate
                // does not outlive the request.
                WorkspaceServerContext.resetConnection();
            }

            FineLoggerFactory.getLogger().debug("Workspace RPC done : {}", invocation);
            return serializeResult(result);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return new byte[0];
    }

    private void validate(Invocation invocation) {
        // A mismatched subject throws, and any exception here, such as from parsing the token,
        // skips the method call and ends up in the result.
        Map metadata = invocation.getMetadata();
        String id = (String) metadata.get("id");
        String token = (String) metadata.get("token");
        String subject = JwtUtils.parseJWT(token).getSubject();
        if (!AssistUtils.equals(subject, metadata.get("username"))) {
            throw new RuntimeException("Invalid token.");
        }
        WorkspaceServerContext.saveCurrentConnection(new WorkspaceConnection(id, subject, token));
    }

    private Invocation deserializeInvocation(byte[] request, FineResult result) throws Exception {
        try {
            return SerializerHelper.deserialize(request, GZipSerializerWrapper.wrap(
                    InvocationSerializer.getDefault()
            ));
        } catch (Exception e) {
            // The error is stored before rethrowing, so the caller can still send it back.
            result.setResult(null);
            result.setException(e);
            throw e;
        }
    }

    private byte[] serializeResult(FineResult result) throws Exception {
        try {
            return SerializerHelper.serialize(result, GZipSerializerWrapper.wrap(ResultSerializer.getDefault()));
        } catch (Exception e) {
            // On failure, the value is dropped and the serialization error becomes the cause of
            // the existing exception, or the exception itself; serialization is then tried once
            // more.
            result.setResult(null);
            Throwable exception = result.getException();
            if (null != exception) {
                exception.initCause(e);
            } else {
                result.setException(e);
            }

            return SerializerHelper.serialize(result, GZipSerializerWrapper.wrap(ResultSerializer.getDefault()));
        }
    }
}
