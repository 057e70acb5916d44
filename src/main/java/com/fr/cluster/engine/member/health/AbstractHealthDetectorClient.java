/*
 * Health-detector base class that forwards each informed message id and its argument list to a
 * per-instance message handler chain. A null argument list is dropped.
 */
package com.fr.cluster.engine.member.health;

import com.fr.cluster.engine.assist.monitor.message.MessageHandlerChain;
import com.fr.health.detector.FineHealthDetectorClient;

import java.util.List;

public abstract class AbstractHealthDetectorClient implements FineHealthDetectorClient{
    private final MessageHandlerChain HANDLER_CHAIN = new MessageHandlerChain();

    /**
     * 异常消息处理，交由消息处理链处理
     */
    @Override
    public void inform(String id, List<String> args) {
        if (args != null) {
            HANDLER_CHAIN.doHandle(id, args);
        }
    }

}
