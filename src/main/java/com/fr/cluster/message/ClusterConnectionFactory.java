/*
 * Creates ClusterClient instances bound to a ClusterServer. This is done either directly or
 * through a Builder that sets a name, request and response serializers, a timeout and default
 * message tags before build.
 */
package com.fr.cluster.message;

import com.fr.serialization.Serializer;

/**
 * 用于创建真正的连接，或者说服务创建器，我们需要将创建方式和属性作用于不同的java对象之上
 * 这样我们会出现一个buildClient ClientBuilder
 *
 *
 * */
public interface ClusterConnectionFactory {

    /**
     * Each setter returns the builder so calls chain, ending in build.
     */
    public static interface Builder<Request, Response> {

        Builder<Request, Response> name(String name);

        /**
         * Serializers are typed to match the client's request and response types.
         */
        Builder<Request, Response> requestSerializer(Serializer<Request> requestSerializer);


        Builder<Request, Response> responseSerializer(Serializer<Response> responseSerializer);


        /*
         *
         * 设置超时时间
         *
         *
         * */
        Builder<Request, Response> timeout(long timeout);

        /*
         * 默认消息标记
         * */
        Builder<Request, Response> defaultMessageTags(ClusterClient.MessageTag[] tags);

        /**
         * @return 构造出的ClusterClient
         **/
        ClusterClient<Request, Response> build();
    }


    <Request, Response> Builder<Request, Response> newBuilder(ClusterServer<Request, Response> server);

    /**
     * @param server server
     * @return 与该server关联的ClusterClient
     **/
    <Request, Response> ClusterClient build(ClusterServer<Request, Response> server);
}
