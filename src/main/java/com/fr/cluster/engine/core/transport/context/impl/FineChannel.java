/*
 * Typed end of one named connection, serving as both client and server. Requests are serialized to
 * bytes, wrapped as cluster messages and handed to the shared sender, and replies are deserialized
 * back into the response type. The same object is also the receiver for incoming requests: the
 * sender side routes to it by its name, and handle decodes the request, calls the server and
 * encodes the answer. There are blocking and callback forms for single-node sends and
 * whole-cluster casts, and the blocking forms each come with and without a node-state check done
 * by the sender.
 */
package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.core.transport.context.ClusterChannel;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageSender;
import com.fr.cluster.message.ClusterServer;
import com.fr.cluster.message.components.MessageCastHandler;
import com.fr.cluster.message.components.MessageResultHandler;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.blocks.RequestOptions;

import java.util.HashMap;
import java.util.Map;

class FineChannel<Request, Response> implements ClusterChannel<Request, Response>{

    private final ClusterServer<Request, Response> RECEIVER;
    private final ClusterMessageSender SENDER;
    private final String NAME;
    private final MessageSerializer<Request, Response> SERIALIZER;
    /**
     * Built once per connection and reused for every send and cast, so timeout, scope and flags
     * are fixed for the channel.
     */
    private final RequestOptions OPTIONS;

    FineChannel(ClusterServer<Request, Response> receiver, String name, ClusterMessageSender sender,
                MessageSerializer<Request, Response> serializer, RequestOptions options){
        assert receiver != null;
        assert sender != null;
        assert StringUtils.isNotBlank(name);
        assert serializer != null;
        assert options != null;

        this.RECEIVER = receiver;
        this.NAME = name;
        this.SENDER = sender;
        this.SERIALIZER = serializer;
        this.OPTIONS = options;
    }

    @Override
    public Response sendWithoutCheck(ClusterNode targetNode, Request request) throws Exception{
        return send(targetNode, request, false);
    }

    @Override
    public Response sendWithCheck(ClusterNode targetNode, Request request) throws Exception{
        return send(targetNode, request, true);
    }

    /**
     * The flag only selects which sender method runs; serialization is the same on both paths, and
     * a serializer failure is thrown before anything is sent.
     */
    private Response send(ClusterNode targetNode, Request request, boolean checkReady) throws Exception{
        ClusterMessage rsp;
        ClusterMessage req = ClusterMessage.wrap(SERIALIZER.writeRequest(request));

        if (checkReady){
            rsp = SENDER.sendWithCheck(targetNode, this, req, OPTIONS);
        }else {
            rsp = SENDER.sendWithoutCheck(targetNode, this, req, OPTIONS);
        }

        // The reply is read with the response serializer, so the remote channel with the same name
        // must write responses in a format this one can read.
        return SERIALIZER.readResponse(rsp.getData());
    }

    @Override
    public Map<ClusterNode, Response> castWithoutCheck(Request request) throws Exception{
        return cast(request, false);
    }

    @Override
    public Map<ClusterNode, Response> castWithCheck(Request request) throws Exception{
        return cast(request, true);
    }

    private Map<ClusterNode, Response> cast(Request request, boolean checkReady) throws Exception {
        Map<ClusterNode, ClusterMessage> rsp;
        ClusterMessage req = ClusterMessage.wrap(SERIALIZER.writeRequest(request));

        if (checkReady) {
            rsp = SENDER.castWithCheck(this, req, OPTIONS);
        } else {
            rsp = SENDER.castWithoutCheck(this, req, OPTIONS);
        }

        return wrapRspMap(rsp);
    }

    @Override
    public void send(ClusterNode targetNode, Request request, final MessageResultHandler<Response> resultHandler) throws Exception{
        ClusterMessage req = ClusterMessage.wrap(SERIALIZER.writeRequest(request));

        // Returns once the request is handed to the sender. Deserialization and resultHandler run
        // later, when the sender calls back, so their exceptions go to that callback rather than
        // to this caller.
        SENDER.send(targetNode, this, req, OPTIONS, new ClusterMessageSender.Callback() {
            @Override
            public void done(ClusterMessage message) throws Exception {
                Response resp = SERIALIZER.readResponse(message.getData());
                resultHandler.done(resp);
            }
        });
    }

    @Override
    public void cast(Request request, final MessageCastHandler<Response> castHandler) throws Exception {
        ClusterMessage req = ClusterMessage.wrap(SERIALIZER.writeRequest(request));

        SENDER.cast(this, req, OPTIONS, new ClusterMessageSender.CastCallback() {
            @Override
            public void done(Map<ClusterNode, ClusterMessage> rspMap) throws Exception {
                castHandler.done(wrapRspMap(rspMap));
            }
        });
    }

    /**
     * Converts every node's reply bytes into a Response in a new HashMap. An entry that fails to
     * deserialize aborts the whole conversion with its exception, and an empty input gives an
     * empty map.
     */
    private Map<ClusterNode, Response> wrapRspMap(Map<ClusterNode, ClusterMessage> in) throws Exception {
        Map<ClusterNode, Response> out = new HashMap<ClusterNode, Response>();

        for (Map.Entry<ClusterNode, ClusterMessage> entry : in.entrySet()){
            Response resp = SERIALIZER.readResponse(entry.getValue().getData());
            out.put(entry.getKey(), resp);
        }

        return out;
    }

    /**
     * The name doubles as the receiver ID: it is the key under which the context saves this
     * channel, and the key by which incoming messages find it.
     */
    @Override
    public String getID(){
        return NAME;
    }

    @Override
    public ClusterMessage handle(ClusterNode sender, ClusterMessage message) throws Exception{
        Request request = SERIALIZER.readRequest(message.getData());
        return wrapResponse(RECEIVER.handle(sender, request));
    }

    private ClusterMessage wrapResponse(Response response) throws Exception{
        return ClusterMessage.wrap(SERIALIZER.writeResponse(response));
    }
}
