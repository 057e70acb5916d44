package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.engine.base.exception.ClusterNodeNotReadyException;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.FineResult;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.serialization.SerializerHelper;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 集群消息体
 * The bytes of one request or response sent through the cluster channel. The reply of a node
 * that cannot handle the message yet is {@link #nodeNotReady()}: its data is an RPC result
 * carrying a {@link ClusterNodeNotReadyException}, so an RPC caller reads it as that failure.
 */
public final class ClusterMessage implements Serializable {

    private static final long serialVersionUID = -3106518379428916353L;

    private final byte[] data;

    private final boolean notReady;

    private ClusterMessage(byte[] data, boolean notReady) {
        this.data = data;
        this.notReady = notReady;
    }

    /**
     * 包装消息内容
     *
     * @param data 消息内容
     * @return 消息
     */
    public static ClusterMessage wrap(byte[] data) {
        return new ClusterMessage(data, false);
    }

    /**
     * 节点未准备好时的回复
     *
     * @return 未准备好的消息
     */
    public static ClusterMessage nodeNotReady() {
        // Always returns the same instance. The holder class builds it on first use, so the result
        // is serialized once per JVM.
        return NotReadyHolder.NODE_NOT_READY;
    }

    /**
     * Returns the array itself, so a caller that changes it also changes what equals and hashCode
     * see.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClusterMessage)) {
            return false;
        }
        ClusterMessage that = (ClusterMessage) o;
        // Both the flag and the content are compared. Bytes copied from nodeNotReady() into wrap()
        // are therefore not equal to it.
        return notReady == that.notReady && Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        // Matches equals by using the array content plus the flag. Null data hashes as 0.
        return 31 * Arrays.hashCode(data) + (notReady ? 1 : 0);
    }

    @Override
    public String toString() {
        return notReady ? "ClusterMessage{node not ready}" : "ClusterMessage{" + (data == null ? 0 : data.length) + " bytes}";
    }

    private static class NotReadyHolder {

        private static final ClusterMessage NODE_NOT_READY = new ClusterMessage(notReadyResult(), true);

        private static byte[] notReadyResult() {
            FineResult result = new FineResult();
            result.setException(new ClusterNodeNotReadyException());
            try {
                return SerializerHelper.serialize(result, ResultSerializer.getDefault());
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                // If serialization fails, the shared instance keeps null data for the rest of the
                // JVM's life.
                return null;
            }
        }
    }
}
