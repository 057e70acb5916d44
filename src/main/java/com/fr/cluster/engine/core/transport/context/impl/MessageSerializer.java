/*
 * Pairs a request serializer with a response serializer for one connection, and converts each side
 * between objects and bytes through SerializerHelper.
 */
package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerHelper;
import com.fr.serialization.SerializerSummaryAdaptor;

class MessageSerializer<Request, Response> {

    private final Serializer<Request> REQUEST_SERIALIZER;
    private final Serializer<Response> RESPONSE_SERIALIZABLE;

    MessageSerializer(Serializer<Request> requestSerializer,
                      Serializer<Response> responseSerializer) {
        this.REQUEST_SERIALIZER = getSerializer(requestSerializer);
        this.RESPONSE_SERIALIZABLE = getSerializer(responseSerializer);
    }

    @SuppressWarnings("unchecked")
    private <T> Serializer<T> getSerializer(Serializer<?> serializer) {
        if (serializer == null) {
            return (Serializer<T>) SerializerSummaryAdaptor.get();
        }

        return (Serializer<T>) serializer;
    }

    /**
     * Request methods are used on both ends: the sending channel writes with them and the
     * receiving channel of the same name reads, so both must hold compatible request serializers.
     */
    Request readRequest(byte[] data) throws Exception {
        return SerializerHelper.deserialize(data, REQUEST_SERIALIZER);
    }

    byte[] writeRequest(Request request) throws Exception {
        return SerializerHelper.serialize(request, REQUEST_SERIALIZER);
    }

    Response readResponse(byte[] data) throws Exception {
        return SerializerHelper.deserialize(data, RESPONSE_SERIALIZABLE);
    }

    byte[] writeResponse(Response response) throws Exception {
        return SerializerHelper.serialize(response, RESPONSE_SERIALIZABLE);
    }
}
