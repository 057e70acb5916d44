/*
 * Wraps each outgoing message as a serializable pair of receiver ID and payload bytes. On receipt
 * it routes the message by looking that ID up in the receiver repository. The receiver ID is the
 * only routing key, so both ends must register their receivers under matching IDs.
 */
package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;
import com.fr.stable.StringUtils;

import java.io.Serializable;

public class DefaultMessageDispatcher
        implements ClusterMessageDispatcher<DefaultMessageDispatcher.DistributableMessage>{

    /**
     * Single shared instance; the class has no instance fields, so one object serves every caller.
     */
    private static final ClusterMessageDispatcher INSTANCE = new DefaultMessageDispatcher();

    private DefaultMessageDispatcher(){
    }

    public static ClusterMessageDispatcher getInstance(){
        return INSTANCE;
    }

    @Override
    public DistributableMessage wrapMessage(ClusterMessageReceiver receiver, ClusterMessage message){
        return new DistributableMessage(receiver.getID(), message.getData());
    }

    @Override
    public ClusterMessage unwrapMessage(DistributableMessage message){
        return ClusterMessage.wrap(message.getPayload());
    }

    @Override
    public ClusterMessageReceiver chooseReceiver(DistributableMessage message, ClusterMessageReceiverRepo repo){
        // Uses the ID stored by wrapMessage, so it finds whatever receiver this node registered
        // under that same ID.
        return repo.get(message.getClient());
    }

    static class DistributableMessage implements Serializable{

        private static final long serialVersionUID = 8235637915230769885L;

        private final String CLIENT;
        private final byte[] PAYLOAD;

        DistributableMessage(String client, byte[] payload){
            // Checked only when assertions are enabled; otherwise a blank client ID is stored as
            // given.
            assert StringUtils.isNotBlank(client);

            this.CLIENT = client;
            this.PAYLOAD = payload;
        }

        String getClient(){
            return CLIENT;
        }

        byte[] getPayload(){
            return PAYLOAD;
        }
    }
}
