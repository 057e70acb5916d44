/*
 * Provides one process-wide, unbounded blocking queue of messages. Producers call insertMessage,
 * and consumers call popMessage, which blocks until a message is available. The instance is
 * created lazily through getInstance.
 */
package com.fr.message.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.BaseMessagePool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息池实现类
 */
public class BaseMessagePoolImpl implements BaseMessagePool {
    private final BlockingQueue<BaseMessage> messageQueue = new LinkedBlockingQueue<BaseMessage>();
    private volatile static BaseMessagePool baseMessagePool;

    /**
     * Double-checked locking: the volatile field makes the second null check see a fully built
     * instance, so at most one pool is created. The lock is the interface's class object.
     */
    public static BaseMessagePool getInstance() {
        if (baseMessagePool == null) {
            synchronized (BaseMessagePool.class) {
                if (baseMessagePool == null) {
                    baseMessagePool = new BaseMessagePoolImpl();
                }
            }
        }
        return baseMessagePool;
    }

    @Override
    public void insertMessage(BaseMessage message){
        try {
            // The queue has no capacity bound, so put does not wait for space. If it is
            // interrupted, the message is logged and not queued.
            messageQueue.put(message);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public BaseMessage popMessage() {
        // This empty message is returned only when take is interrupted before a message arrives.
        BaseMessage message = BaseMessage.createEmptyBaseMessage();
        try {
            message = messageQueue.take();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return message;
    }

    @Override
    public int size() {
        return messageQueue.size();
    }
}
