/*
 * Turns cluster messages into JGroups messages and sends them through a MessageDispatcher, either
 * to one node or to every member of the channel's current view. It then maps the replies back to
 * cluster nodes. Each payload is first wrapped by the MessageWrapper together with the receiver it
 * is meant for, and the address converter translates between addresses and cluster nodes. Checked
 * variants require the target's state to be Member: a single send throws, while a cast drops the
 * non-member targets. The callback forms return at once and report results, or log failures, when
 * the dispatcher's future completes.
 */
package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.engine.base.AddressConverter;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.SystemAddressConverter;
import com.fr.cluster.engine.core.transport.assist.NodeIllegalSateException;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageSender;
import com.fr.cluster.engine.core.transport.context.components.MessageWrapper;
import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.Channel;
import com.fr.third.jgroups.Message;
import com.fr.third.jgroups.blocks.MessageDispatcher;
import com.fr.third.jgroups.blocks.RequestOptions;
import com.fr.third.jgroups.util.FutureListener;
import com.fr.third.jgroups.util.Rsp;
import com.fr.third.jgroups.util.RspList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class FineClusterMessageSender implements ClusterMessageSender{

    private final MessageDispatcher J_DISPATCHER;
    /**
     * Raw type, so the wrapper's own serializable message type passes straight into the JGroups
     * message.
     */
    private final MessageWrapper WRAPPER;
    private final Channel J_CHANNEL;

    /**
     * Not final, since setAddressConverter can replace it; it is read on every send and on every
     * reply conversion, including inside future listeners.
     */
    private AddressConverter addressConverter;

    public FineClusterMessageSender(Channel channel, MessageDispatcher dispatcher, MessageWrapper<?> wrapper){
        assert channel != null;
        assert wrapper != null;
        assert dispatcher != null;

        this.J_DISPATCHER = dispatcher;
        this.WRAPPER = wrapper;
        this.J_CHANNEL = channel;

        init();
    }

    private void init(){
        // 初始化一个默认的节点地址转换器。
        addressConverter = new SystemAddressConverter();
    }

    // 不先进行节点检测地发消息。
    @Override
    public ClusterMessage sendWithoutCheck(ClusterNode targetNode, ClusterMessageReceiver receiver,
                                           ClusterMessage message, RequestOptions options) throws Exception{
        return send(targetNode, receiver, message, options, false);
    }

    // 自带节点检测地发消息。
    @Override
    public ClusterMessage sendWithCheck(ClusterNode targetNode, ClusterMessageReceiver receiver,
                                        ClusterMessage message, RequestOptions options) throws Exception{
        return send(targetNode, receiver, message, options, true);
    }

    private ClusterMessage send(ClusterNode targetNode, ClusterMessageReceiver receiver, ClusterMessage message,
                                RequestOptions options, boolean hasCheck) throws Exception{
        // The state check runs before the message is built, so an illegal target throws
        // NodeIllegalSateException and nothing is sent.
        if (hasCheck){
            check(targetNode);
        }

        Message jMessage = wrapMsg(targetNode, receiver, message);

        // Blocks for the reply under the given options and returns it as the ClusterMessage.
        return J_DISPATCHER.sendMessage(jMessage, options);
    }

    // 不先进行节点检测从而广播消息。
    @Override
    public Map<ClusterNode, ClusterMessage> castWithoutCheck(final ClusterMessageReceiver receiver,
                                                             ClusterMessage message, RequestOptions options) throws Exception{
        return cast(receiver, message, options, false);
    }

    // 自带节点检测地广播消息。
    @Override
    public Map<ClusterNode, ClusterMessage> castWithCheck(ClusterMessageReceiver receiver,
                                                          ClusterMessage message, RequestOptions options) throws Exception{
        return cast(receiver, message, options, true);
    }

    private Map<ClusterNode, ClusterMessage> cast(ClusterMessageReceiver receiver, ClusterMessage message,
                                                  RequestOptions options, boolean hasCheck) throws Exception{
        // This target list is read from the view separately from the one wrapMsg reads. wrapMsg
        // gets no target node, because the explicit list decides who receives the cast.
        List<Address> targets = getMembers(hasCheck);
        Message jMessage = wrapMsg(null, receiver, message);
        RspList<ClusterMessage> rsp = J_DISPATCHER.castMessage(targets, jMessage, options);

        return wrapResMap(rsp);
    }

    @Override
    public void send(ClusterNode targetNode, ClusterMessageReceiver receiver, ClusterMessage message,
                     RequestOptions options, final Callback callback) throws Exception{
        Message jMessage = wrapMsg(targetNode, receiver, message);
        // Only the listener sees the reply; an exception from the future or from the callback is
        // logged, so the caller never learns of a failed send.
        J_DISPATCHER.<ClusterMessage>sendMessageWithFuture(jMessage, options).setListener(new FutureListener<ClusterMessage>() {
            @Override
            public void futureDone(Future<ClusterMessage> future) {
                try{
                    callback.done(future.get());
                }catch (Throwable e){
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void cast(ClusterMessageReceiver receiver, ClusterMessage message,
                     RequestOptions options, final CastCallback castCallback) throws Exception {
        Message jMessage = wrapMsg(null, receiver, message);
        // Asynchronous casts always go to every member in the view with no state check, unlike
        // castWithCheck.
        List<Address> targets = getMembers(false);

        J_DISPATCHER.<ClusterMessage>castMessageWithFuture(targets, jMessage, options).setListener(new FutureListener<RspList<ClusterMessage>>() {
            @Override
            public void futureDone(Future<RspList<ClusterMessage>> future) {
                try {
                    RspList<ClusterMessage> rspList = future.get();
                    Map<ClusterNode, ClusterMessage> rsp = wrapResMap(rspList);
                    castCallback.done(rsp);
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Example: replies come from A (converts to a node, value m), B (no node) and C (null value).
     * Only A is mapped, to m; B and C are logged and dropped, so the map can hold fewer nodes than
     * were targeted.
     */
    private Map<ClusterNode, ClusterMessage> wrapResMap(RspList<ClusterMessage> target){
        Map<ClusterNode, ClusterMessage> out = new HashMap<ClusterNode, ClusterMessage>();

        for(Map.Entry<Address,Rsp<ClusterMessage>> entry : target.entrySet()){
            ClusterNode key = addressConverter.transform(entry.getKey());
            ClusterMessage value = entry.getValue().getValue();

            if (key == null){
                // key == null，说明该地址无法转换为集群节点。
                FineLoggerFactory.getLogger().error("[Cluster] Invalid cluster node id: {}.",
                                                    entry.getKey().toString());
                continue;
            }

            if (value == null){
                // value == null，说明没收到该节点的回复。
                FineLoggerFactory.getLogger().error("[Cluster] Failed to get a response from node: {} ",
                                                    key.getID());
                continue;
            }

            // Not-ready replies are still kept, so callers receive them as values and must
            // recognise them themselves.
            if (ClusterMessage.nodeNotReady().equals(value)){
                // 接收对象可能没准备好。
                FineLoggerFactory.getLogger().info("[Cluster] Node: {} not ready.",
                                                   key.getName());
            }

            out.put(key, value);
        }

        return out;
    }

    private Message wrapMsg(ClusterNode targetNode, ClusterMessageReceiver receiver, ClusterMessage message){
        List<Address> members = getMembers(false);
        Serializable msg = WRAPPER.wrapMessage(receiver, message);
        // The converter is given the current view members together with targetNode when it
        // resolves the destination address.
        Address target = addressConverter.transformAddress(targetNode, members);

        return new Message(target, msg);
    }

    // 获取当前集群内的所有节点。
    private List<Address> getMembers(boolean hasCheck){
        List<Address> members = J_CHANNEL.getView().getMembers();
        // Copied so that removing members during the check never alters the list the view
        // returned.
        members = new LinkedList<Address>(members);

        if (hasCheck){
            members = check(members);
        }

        if (FineLoggerFactory.getLogger().isDebugEnabled()){
            FineLoggerFactory.getLogger().debug("[Cluster] Channel {} , members {}.", J_CHANNEL.getClusterName(), members);
        }
        return members;
    }

    public void setAddressConverter(AddressConverter addressConverter){
        this.addressConverter = addressConverter;
    }

    /**
     * Edits the given list in place and returns it. Every address whose node is not in state
     * Member is logged and removed, so the list may end up empty.
     */
    private List<Address> check(List<Address> targets){
        Iterator<Address> iter = targets.iterator();

        while (iter.hasNext()){
            Address cur = iter.next();
            ClusterNode node = ClusterEngineUtils.transformAddress(cur);

            if (!ClusterNodeState.Member.equals(node.getState())){
                // 只有状态是普通成员的节点，才能收到消息。
                FineLoggerFactory.getLogger().error("[Cluster] Remote procedure call failed, target node: {}.", ClusterEngineUtils.getIdFromAddress(cur));
                iter.remove();
            }
        }
        
        return targets;
    }

    /**
     * Logs and throws instead of returning a flag, so checked sends fail fast with the node's
     * state in the message.
     */
    private void check(ClusterNode targetNode) throws Exception{
        if (!ClusterNodeState.Member.equals(targetNode.getState())){
            // 只有状态是普通成员的节点，才能收到消息。
            FineLoggerFactory.getLogger().error("[Cluster] Remote procedure call failed, target node: {}, " +
                                                   "because its illegal state: {}.", targetNode.getID(), targetNode.getState().name());

            throw new NodeIllegalSateException("[Cluster] RPC error, the target node state is illegal: " +
                                                       targetNode.getState().name());
        }
    }
}
