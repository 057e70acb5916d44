package com.fr.cluster.engine.assist.monitor.message;

import com.fr.message.BaseMessage;
import com.fr.message.MessageTemplate;

import java.util.List;

/**
 * Various types of message may need to handle variously.
 * This is a message handler base class for the futures
 * that need to deal with message.
 */
public interface BaseMessageHandler {
    /**
     * Handlers fill the shared message in place, and each may overwrite fields set by an earlier
     * one.
     */
    void handle(MessageTemplate template, BaseMessage message, List<String> args);
}
