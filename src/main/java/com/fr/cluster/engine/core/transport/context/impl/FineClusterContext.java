/*
 * Holds a node's shared message sender and receiver repository, and builds typed connections over
 * them. A builder collects a name, serializers, a timeout and default tags. Its build fills in
 * defaults, creates a FineChannel, saves it in the repository under its name so incoming messages
 * can reach it, and returns it as the client. Each built connection draws a message scope from a
 * counter shared by the whole context, unless all connections are forced to share scope zero.
 */
package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.ClusterMessageSender;
import com.fr.cluster.message.ClusterClient;
import com.fr.cluster.message.ClusterConnectionFactory;
import com.fr.cluster.message.ClusterServer;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerSummaryAdaptor;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.Message;
import com.fr.third.jgroups.blocks.RequestOptions;
import com.fr.third.jgroups.blocks.ResponseMode;

import java.util.concurrent.atomic.AtomicInteger;

public class FineClusterContext implements ClusterContext{

    private final ClusterMessageSender SENDER;
    private final ClusterMessageReceiverRepo RECEIVER_REPO;
    /**
     * Counter behind getScope, shared by every builder of this context and only ever incremented.
     */
    private final AtomicInteger scope;
    private final boolean FORCE_SYNCALL;

    public FineClusterContext(ClusterMessageSender sender, ClusterMessageReceiverRepo repo, boolean forceSyncAll){
        assert sender != null;
        assert repo != null;

        this.scope = new AtomicInteger();
        this.FORCE_SYNCALL = forceSyncAll;
        this.RECEIVER_REPO = repo;
        this.SENDER = sender;
    }

    @Override
    public ClusterMessageSender getMessageSender(){
        return SENDER;
    }

    @Override
    public ClusterMessageReceiverRepo getReceiverRepo(){
        return RECEIVER_REPO;
    }

    @Override
    public <Request, Response> ClusterClient<Request, Response> build(ClusterServer<Request, Response> server){
        return new ConnectionBuilder<Request, Response>(server).build();
    }

    @Override
    public <Request, Response> ClusterConnectionFactory.Builder<Request, Response> newBuilder(ClusterServer<Request, Response> server){
        return new ConnectionBuilder<Request, Response>(server);
    }

    /**
     * Example: with FORCE_SYNCALL false, the first three connections get scopes 1, 2 and 3, and
     * once the counter reaches 32767 every further build throws. With FORCE_SYNCALL true, every
     * connection gets scope 0 and the counter is never touched.
     */
    private short getScope(){
        if (FORCE_SYNCALL){
            return 0;
        }

        if (scope.get() == Short.MAX_VALUE){
            throw new RuntimeException("[Cluster] Upper limit of arrival.");
        }

        return (short)scope.incrementAndGet();
    }

    /**
     * Inner class so that build can reach the context's sender, repository and scope counter;
     * fields left unset keep their Java defaults until initConfig replaces them.
     */
    private class ConnectionBuilder<Request, Response> implements ClusterConnectionFactory.Builder<Request, Response>{

        private static final long DEFAULT_TIMEOUT = 10000L;

        private final ClusterServer<Request, Response> SERVER;

        private String name;
        private Serializer<Request> requestSerializer;
        private Serializer<Response> responseSerializer;
        private long timeout;
        private ClusterClient.MessageTag[] defaultTag;

        private RequestOptions requestOptions;
        private MessageSerializer<Request, Response> messageSerializer;

        ConnectionBuilder(ClusterServer<Request, Response> server){
            assert server != null;

            this.SERVER = server;
        }

        @Override
        public ClusterConnectionFactory.Builder<Request, Response> name(String name){
            this.name = name;
            return this;
        }

        @Override
        public ClusterConnectionFactory.Builder<Request, Response> requestSerializer(Serializer<Request> serializer){
            this.requestSerializer = serializer;
            return this;
        }

        @Override
        public ClusterConnectionFactory.Builder<Request, Response> responseSerializer(Serializer<Response> serializer){
            this.responseSerializer = serializer;
            return this;
        }

        @Override
        public ClusterConnectionFactory.Builder<Request, Response> timeout(long timeout){
            this.timeout = timeout;
            return this;
        }

        @Override
        public ClusterConnectionFactory.Builder<Request, Response> defaultMessageTags(ClusterClient.MessageTag[] defaultTags){
            this.defaultTag = defaultTags;
            return this;
        }

        @Override
        public ClusterClient<Request, Response> build(){
            // Defaults must be filled first, because the channel constructor asserts a non-blank
            // name and non-null serializer and options.
            initConfig();

            final FineChannel<Request, Response> channel = new FineChannel<Request, Response>(SERVER, name, getMessageSender(), messageSerializer, requestOptions);
            // Registering the channel under its name is what lets incoming messages addressed to
            // that name find it.
            RECEIVER_REPO.save(channel);

            return channel;
        }

        /**
         * Options are built last, so a failure in naming or serializer setup does not use up a
         * scope from the shared counter.
         */
        private void initConfig(){
            initName();
            initMessageSerializer();
            initRequestOptions();
        }

        private void initRequestOptions(){
            // Zero means unset and becomes the 10000 default; any other value, including a
            // negative one, is used as given.
            if (timeout == 0){
                timeout = DEFAULT_TIMEOUT;
            }

            // GET_ALL makes a blocking send or cast wait for replies from every target, up to the
            // timeout.
            requestOptions = new RequestOptions()
                    .setMode(ResponseMode.GET_ALL)
                    .setScope(getScope())
                    .setTimeout(timeout)
                    .setFlags(getFlags());
        }

        private Message.Flag[] getFlags(){
            if (defaultTag == null){
                return null;
            }

            // Maps tags to flags position by position, so the result has the same length and order
            // as defaultTag.
            Message.Flag[] out = new Message.Flag[defaultTag.length];

            for (int i = 0; i < defaultTag.length; i ++){
                out[i] = convertFlag(defaultTag[i]);
            }

            return out;
        }

        /**
         * Matches by numeric value; a tag with no flag of equal value becomes a null entry in the
         * array.
         */
        private Message.Flag convertFlag(ClusterClient.MessageTag tag){
            for (Message.Flag flag : Message.Flag.values()){
                if (flag.value() == tag.value()){
                    return flag;
                }
            }

            return null;
        }

        private void initMessageSerializer(){
            if (requestSerializer == null){
                requestSerializer = SerializerSummaryAdaptor.get();
            }

            if (responseSerializer == null){
                responseSerializer = SerializerSummaryAdaptor.get();
            }

            messageSerializer = new MessageSerializer<Request, Response>(requestSerializer, responseSerializer);
        }

        private void initName(){
            if (StringUtils.isBlank(name)){
                // Without a name, the connection's name is derived from the server's class.
                name = CommonUtils.classNameAsMark(SERVER.getClass());
            }
        }
    }
}
