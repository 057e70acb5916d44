/*
 * Collects optional settings through chained setters; build then fills in defaults, starts a
 * JGroups MessageDispatcher on the channel and returns a FineClusterContext that wraps a sender
 * and the receiver repository. Incoming requests reach receivers through the request handler,
 * which by default is an adaptor over the cluster message dispatcher and the repository. When
 * refresh events are enabled, each accepted view fires ClusterCommand.REFRESH. build writes its
 * defaults into the builder's own fields, so a second build reuses them and starts another
 * dispatcher on the same channel.
 */
package com.fr.cluster.engine.core.transport;

import com.fr.cluster.engine.base.AddressConverter;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.core.MembershipListenerAdapter;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.core.transport.context.ClusterContextBuilder;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;
import com.fr.cluster.engine.core.transport.context.impl.DefaultMessageDispatcher;
import com.fr.cluster.engine.core.transport.context.impl.FineClusterContext;
import com.fr.cluster.engine.core.transport.context.impl.FineClusterMessageSender;
import com.fr.cluster.engine.core.transport.context.impl.FineClusterReceiverRepo;
import com.fr.cluster.engine.core.transport.context.impl.adaptor.RequestHandlerAdaptor;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.MembershipListener;
import com.fr.third.jgroups.MessageListener;
import com.fr.third.jgroups.View;
import com.fr.third.jgroups.blocks.MessageDispatcher;
import com.fr.third.jgroups.blocks.RequestHandler;

public class DefaultClusterContextBuilder implements ClusterContextBuilder {
    /**
     * Used by both the dispatcher and the sender; build may switch on its discard-own-messages
     * setting.
     */
    private final JChannel CHANNEL;
    private MembershipListener membershipListener;
    private MessageListener messageListener;
    /**
     * Defaults to false and is passed unchanged to FineClusterContext.
     */
    private boolean forceSyncAll = false;
    private RequestHandler requestHandler;
    private boolean discardOwnMessage;
    private ClusterMessageReceiverRepo receiverRepo;
    /**
     * When false, build ignores membershipListener and messageListener entirely.
     */
    private boolean triggerRefreshEvent = false;
    private ClusterMessageDispatcher<?> clusterMessageDispatcher;
    private AddressConverter addressConverter;

    private DefaultClusterContextBuilder(JChannel channel) {
        this.CHANNEL = channel;
    }

    public static DefaultClusterContextBuilder create(JChannel channel) {
        return new DefaultClusterContextBuilder(channel);
    }

    @Override
    public DefaultClusterContextBuilder membershipListener(MembershipListener membershipListener) {
        this.membershipListener = membershipListener;
        return this;
    }

    @Override
    public DefaultClusterContextBuilder messageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
        return this;
    }

    /**
     * A handler set here replaces the default adaptor, and addressConverter then applies only to
     * the sender.
     */
    public DefaultClusterContextBuilder requestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
        return this;
    }

    @Override
    public DefaultClusterContextBuilder discardOwnMessage(boolean discardOwnMessage) {
        this.discardOwnMessage = discardOwnMessage;
        return this;
    }

    @Override
    public DefaultClusterContextBuilder forceSyncAll(boolean forceSyncAll) {
        this.forceSyncAll = forceSyncAll;
        return this;
    }

    @Override
    public DefaultClusterContextBuilder messageDispatcher(ClusterMessageDispatcher<?> clusterMessageDispatcher) {
        this.clusterMessageDispatcher = clusterMessageDispatcher;
        return this;
    }

    public DefaultClusterContextBuilder receiverRepo(ClusterMessageReceiverRepo receiverRepo) {
        this.receiverRepo = receiverRepo;
        return this;
    }

    public DefaultClusterContextBuilder triggerRefreshEvent(boolean triggerRefreshEvent) {
        this.triggerRefreshEvent = triggerRefreshEvent;
        return this;
    }

    public DefaultClusterContextBuilder addressConverter(AddressConverter addressConverter) {
        this.addressConverter = addressConverter;
        return this;
    }


    @Override
    public ClusterContext build() {
        // Only a true value is written to the channel; false leaves the channel's current setting
        // as it is, so an earlier true on the same channel stays in effect.
        if (discardOwnMessage) {
            CHANNEL.setDiscardOwnMessages(discardOwnMessage);
        }
        MessageDispatcher dispatcher;
        if (receiverRepo == null) {
            receiverRepo = new FineClusterReceiverRepo();
        }
        // The default is the DefaultMessageDispatcher instance, and the sender later gets that
        // same object, so inbound and outbound messages share one dispatcher.
        if (clusterMessageDispatcher == null) {
            clusterMessageDispatcher = DefaultMessageDispatcher.getInstance();
        }
        if (requestHandler == null) {
            RequestHandlerAdaptor adaptor = new RequestHandlerAdaptor(clusterMessageDispatcher, receiverRepo);
            if (addressConverter != null) {
                adaptor.setAddressConverter(addressConverter);
            }
            requestHandler = adaptor;
        }
        // Example: with triggerRefreshEvent true and no listener set, the default listener fires
        // REFRESH on each accepted view and logs suspected members. With it false, the dispatcher
        // is built from the handler alone and any listeners that were set are dropped.
        if (triggerRefreshEvent) {
            if (membershipListener == null) {
                membershipListener = new MembershipListenerAdapter() {
                    @Override
                    public void viewAccepted(View newView) {
                        viewEvent(newView);
                    }

                    @Override
                    public void suspect(Address address) {
                        FineLoggerFactory.getLogger().info("[Cluster] JGroups suspect member {}.", address);
                    }
                };
            }
            dispatcher = new MessageDispatcher(CHANNEL, messageListener, membershipListener, requestHandler);
        } else {
            dispatcher = new MessageDispatcher(CHANNEL, requestHandler);
        }
        // Started before the sender and context exist, so request handling begins inside build
        // itself.
        dispatcher.start();
        FineClusterMessageSender sender = new FineClusterMessageSender(CHANNEL, dispatcher, clusterMessageDispatcher);
        if (addressConverter != null) {
            sender.setAddressConverter(addressConverter);
        }
        return new FineClusterContext(sender, receiverRepo, forceSyncAll);
    }


    /**
     * Fires the refresh event with the new view as its payload, then logs the view.
     */
    private void viewEvent(View view) {
        EventDispatcher.fire(ClusterCommand.REFRESH, view);
        FineLoggerFactory.getLogger().info("[Cluster] View accepted {}.", view);
    }

}
