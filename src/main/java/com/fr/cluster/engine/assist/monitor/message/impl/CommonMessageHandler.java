package com.fr.cluster.engine.assist.monitor.message.impl;

import com.fr.cluster.engine.assist.monitor.message.BaseMessageHandler;
import com.fr.locale.InterProviderFactory;
import com.fr.message.BaseMessage;
import com.fr.message.MessageJumpType;
import com.fr.message.MessageTemplate;

import java.util.List;

/**
 * Common handler for message.
 * A handler for message, push or pull is subjected to this,
 * just handle message content and its jump type.
 */
public class CommonMessageHandler implements BaseMessageHandler {
    private static final CommonMessageHandler HANDLER = new CommonMessageHandler();

    public static CommonMessageHandler getInstance() {
        return HANDLER;
    }

    @Override
    public void handle(MessageTemplate template, BaseMessage message, List<String> args) {
        // handle the content of message
        this.handleContent(template.getLocaleKey(), message, args);
        String jumpPath = template.getJumpPath();
        this.handleJumpPath(template.getJumpType(), jumpPath, message, args);
    }

    private void handleContent(String content, BaseMessage message, List<String> args) {
        // The args fill the locale text placeholders in list order, so callers must pass them in
        // the order the text expects.
        String[] array = args.toArray(new String[0]);
        message.setContent(InterProviderFactory.getProvider().getLocText(content, array));
    }

    /**
     * args is not used here. The jump path and type come only from the template.
     */
    private void handleJumpPath(MessageJumpType jumpType, String jumpPath, BaseMessage message, List<String> args) {
        message.setJumpPath(jumpPath);
        message.setJumpType(jumpType);
    }

}
