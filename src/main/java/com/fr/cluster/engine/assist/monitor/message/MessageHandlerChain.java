package com.fr.cluster.engine.assist.monitor.message;

import com.fr.cluster.engine.assist.monitor.message.impl.CommonMessageHandler;
import com.fr.cluster.engine.assist.monitor.message.impl.PhoneMessageHandler;
import com.fr.message.BaseMessage;
import com.fr.message.BaseMessagePool;
import com.fr.message.BaseMessageTemplate;
import com.fr.message.MessageTemplate;
import com.fr.message.impl.BaseMessagePoolImpl;

import java.util.LinkedList;
import java.util.List;

/**
 * It's a great power of message handler that you can process message freely,
 * we use chain of responsibility to handle message.
 * <p>
 * As the format of messages sent to the APP and mobile phones is different,
 * And they belong to one message logically,
 * we cannot write them to the message pool as one message (according to the normal business logic),
 * and then lose the meaning of the classification.
 * However, the data structure of MessageContent can be handled by class BaseMessagePool{@link BaseMessagePool#insertMessage(BaseMessage)},
 * in which it would save it as one message.
 */
public class MessageHandlerChain {
    private final BaseMessagePool POOL = BaseMessagePoolImpl.getInstance();
    private final List<BaseMessageHandler> handlers = new LinkedList<BaseMessageHandler>();

    /**
     * The common handler sets the content and jump fields, and the phone handler adds the phone
     * JSON, so both parts end up in one pooled message.
     */
    public MessageHandlerChain() {
        handlers.add(CommonMessageHandler.getInstance());
        handlers.add(PhoneMessageHandler.getInstance());
    }

    public MessageHandlerChain add(BaseMessageHandler baseMessageHandler) {
        handlers.add(baseMessageHandler);
        return this;
    }

    /**
     * This follows List.add(index, element), so an index outside zero to size throws
     * IndexOutOfBoundsException.
     */
    public MessageHandlerChain add(int index, BaseMessageHandler baseMessageHandler) {
        handlers.add(index, baseMessageHandler);
        return this;
    }

    /**
     * Every handler works on the same empty message, in list order, and only then is it stored
     * once. A later handler overrides fields an earlier one set, so insertion order matters.
     */
    public void doHandle(String id, List<String> args) {
        BaseMessage message = BaseMessage.createEmptyBaseMessage();
        MessageTemplate template = BaseMessageTemplate.match(id);
        for (BaseMessageHandler handler : handlers) {
            handler.handle(template, message, args);
        }
        POOL.insertMessage(message);
    }
}
