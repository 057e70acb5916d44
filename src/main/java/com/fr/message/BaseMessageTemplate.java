/*
 * Message template with an id, locale key, jump type and jump path. Every constructed instance
 * adds itself to a static list, and match searches that list by id. match walks the list in
 * creation order and returns the first template whose id is equal, or null when none is. As a
 * result, a later template with a duplicate id is never returned.
 */
package com.fr.message;

import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseMessageTemplate implements MessageTemplate {
    private String id;
    private String localeKey;
    private MessageJumpType jumpType;
    private String jumpPath;
    private List<String> jsonKeys;


    /**
     * A plain ArrayList shared by all instances; nothing removes entries, so each template stays
     * in it for the life of the class.
     */
    private static List<MessageTemplate> templates = new ArrayList<>();

    public BaseMessageTemplate(String id, String localeKey, MessageJumpType jumpType, String jumpPath) {
        this.id = id;
        this.localeKey = localeKey;
        this.jumpType = jumpType;
        this.jumpPath = jumpPath;
        register();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLocaleKey() {
        return localeKey;
    }

    @Override
    public String getJumpPath() {
        return jumpPath;
    }

    @Override
    public MessageJumpType getJumpType() {
        if (jumpType == null) {
            return MessageJumpType.NONE;
        }
        return jumpType;
    }

    /**
     * Returns null until setJSONKeys has been called.
     */
    @Override
    public List<String> parseJsonKeys() {
        return jsonKeys;
    }


    public void setJSONKeys(List<String> jsonKeys) {
        this.jsonKeys = jsonKeys;
    }


    public static MessageTemplate match(String id) {
        for (MessageTemplate template : templates) {
            if (StringUtils.equals(id, template.getId())) {
                return template;
            }
        }
        return null;
    }

    private void register() {
        templates.add(this);
    }

}
