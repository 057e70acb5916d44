/*
 * Receives requests through the JGroups RequestHandler callback and turns the sender address into
 * a ClusterNode. It then deserializes the payload and lets the dispatcher unwrap it and pick a
 * receiver from the repository. The receiver gets the sender and the unwrapped message. A missing
 * receiver or any failure along the way is answered with ClusterMessage.nodeNotReady(), so handle
 * itself does not throw. The address converter is set up in the constructor and can be swapped
 * through the setter.
 */
package com.fr.cluster.engine.core.transport.context.impl.adaptor;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.AddressConverter;
import com.fr.cluster.engine.base.SystemAddressConverter;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Message;
import com.fr.third.jgroups.blocks.RequestHandler;
import com.fr.third.jgroups.util.Util;

import java.io.Serializable;

/**
 * 处理JGroups 发过来的请求，分发给MsgReceiver 处理
 */
public class RequestHandlerAdaptor implements RequestHandler {

    /**
     * Held as a raw type although the constructor takes a wildcard; it both unwraps content and
     * selects the receiver.
     */
    private final  ClusterMessageDispatcher MESSAGE_DISPATCHER;

    private final ClusterMessageReceiverRepo RECEIVER_REPO;

    private AddressConverter addressConverter;

    public RequestHandlerAdaptor(ClusterMessageDispatcher<?> dispatcher,
                                 ClusterMessageReceiverRepo repo) {
        // Asserts only run with -ea; without them a null repo or dispatcher is stored, and the
        // failure surfaces later inside handle, where it is caught and answered as not ready.
        assert repo != null;
        assert dispatcher != null;
        this.RECEIVER_REPO = repo;
        this.MESSAGE_DISPATCHER = dispatcher;
        // addressConverter defaults to SystemAddressConverter until setAddressConverter replaces
        // it.
        init();
    }

    private void init() {
        addressConverter = new SystemAddressConverter();
    }

    @Override
    public ClusterMessage handle(Message msg) throws Exception {
        try {
            ClusterNode src = addressConverter.transform(msg.getSrc());
            // The raw buffer is deserialized and cast to Serializable; a bad payload throws and
            // falls to the catch below.
            Serializable content = (Serializable) Util.objectFromByteBuffer(msg.getBuffer());
            // Unwrapping runs before the receiver lookup, and both calls get the same deserialized
            // content.
            ClusterMessage unwrapped = MESSAGE_DISPATCHER.unwrapMessage(content);
            ClusterMessageReceiver receiver = MESSAGE_DISPATCHER.chooseReceiver(content, RECEIVER_REPO);
            // A null receiver is treated as the local node not being ready yet, so the request
            // gets the not-ready reply.
            if (receiver == null) {
                FineLoggerFactory.getLogger().error("[Cluster] Cluster node not ready. Receiver is null.");

                return ClusterMessage.nodeNotReady();
            }

            return receiver.handle(src, unwrapped);

        } catch (Throwable e){

            // Throwable, including Errors, is caught so a failed conversion, deserialization or
            // receiver call is logged and turned into the same not-ready reply.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);

            FineLoggerFactory.getLogger().error("[Cluster] Cluster node not ready.");
           return ClusterMessage.nodeNotReady();
        }
    }

    public AddressConverter getAddressConverter() {
        return addressConverter;
    }

    /**
     * Replaces the converter used by later handle calls.
     */
    public void setAddressConverter(AddressConverter addressConverter) {
        this.addressConverter = addressConverter;
    }
}
