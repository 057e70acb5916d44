/*
 * Sending side of cluster messaging, typed by request and response. A message goes to one node or
 * is cast to all. The caller either blocks for responses keyed by node or has them handed to a
 * callback handler. MessageTag lists flags that can be attached to messages.
 */
package com.fr.cluster.message;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.message.components.MessageCastHandler;
import com.fr.cluster.message.components.MessageResultHandler;

import java.util.Map;

/*
 * 集群通信 发起端
 *
 * */

public interface ClusterClient<Request, Response> {


    /* 同步的方法，目的是点对点的通信*/

    /*
     * 发送给该节点，而不需要该节点回执
     *
     * 如果，发送的是所有的节点，就等同于 cast 但是cast 是会需要回执的
     *
     * */
    Response sendWithoutCheck(ClusterNode node, Request message) throws Exception;


    Response sendWithCheck(ClusterNode node, Request message) throws Exception;


    /**
     *
     * cast方法是同步的，也就是该方法会被阻塞的
     *
     * */


    Map<ClusterNode, Response> castWithoutCheck(Request message) throws Exception;

    Map<ClusterNode, Response> castWithCheck(Request message) throws Exception;



    /**
     * Returns nothing; the response is passed to the handler's done method instead.
     */
    void send(ClusterNode to, Request message, MessageResultHandler<Response> handler) throws Exception;


    void cast(Request message, MessageCastHandler<Response> handler) throws Exception;

    //针对message做一些修饰，加标记。定义一种规则。提供一些规则

    public enum MessageTag {
        OOB((short) 1), //out of Band带外，紧急消息

        DONT_BUNDLE((short) 2), //不与下一个消息进行捆绑

        NO_FC((short) 4),    //流量控制的  bypassFC

        NO_RELIABILITY((short) 16),

        NO_TOTAL_ORDER((short) 32),

        NO_RELAY((short) 64),

        RSVP((short) 128),    //用于同步的rpc，我push数据，需要对方进行回执，set到的底层通道中，如果set成功会返回 yes me，他就能知道都有谁收到了,用于rpc同步方法的调用

        INTERNAL((short) 256),    //内部消息，发送给上层协议

        SKIP_BARRIER((short) 512);    //越过barrier消息屏障

        /**
         * Each tag is a distinct single bit (1, 2, 4, 16 and so on up to 512), so DONT_BUNDLE with
         * RSVP gives 2 | 128 = 130.
         */
        private final short value;

        MessageTag(short value) {
            this.value = value;
        }

        public short value() {
            return value;
        }
    }

}
