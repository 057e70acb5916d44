/*
 * Builds the phone form of a message by pairing the template's JSON keys with the message
 * arguments by position. It then adds the template id under the "#template_id#" key and attaches
 * the resulting JSON to the message. When the key and argument counts differ, an error is logged
 * and the JSON holds only the template id.
 */
package com.fr.cluster.engine.assist.monitor.message.impl;

import com.fr.cluster.engine.assist.monitor.message.BaseMessageHandler;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.MessageTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for message of phone.
 * The format of phone message is different from the common one.
 */
public class PhoneMessageHandler implements BaseMessageHandler {
    private static final PhoneMessageHandler HANDLER = new PhoneMessageHandler();
    private static final int INITIAL_CAPACITY = 4;

    public static PhoneMessageHandler getInstance() {
        return HANDLER;
    }

    @Override
    public void handle(MessageTemplate template, BaseMessage message, List<String> args) {
        JSONObject jsonObject = parseJsonObject(template.parseJsonKeys(), args);
        jsonObject.put("#template_id#", template.getId());
        message.setPhoneJSONObject(jsonObject);
    }

    private JSONObject parseJsonObject(List<String> keys, List<String> values) {
        // A count mismatch, such as two keys and three arguments, yields an empty object rather
        // than a partial pairing.
        if (keys.size() != values.size()) {
            FineLoggerFactory.getLogger().error("[Cluster] Message is not matched.");
            return JSONObject.create();
        }
        Map<String, String> map = new HashMap<String, String>(INITIAL_CAPACITY);
        for (int i = 0; i < keys.size(); i++) {
            map.put(keys.get(i), values.get(i));
        }
        return JSONObject.create(new HashMap<String, Object>(map));
    }
}
