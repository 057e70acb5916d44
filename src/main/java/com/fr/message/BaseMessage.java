/*
 * Mutable holder for a message's content, jump path, jump type and a JSON object, created only
 * through the static factories because the constructor is private. The getters normalize missing
 * values: null or empty content and jump path read back as the empty string. An unset jump type
 * reads as MessageJumpType.NONE. No factory sets the jump type, so it stays null until setJumpType
 * is called.
 */
package com.fr.message;

import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

public final class BaseMessage {
    private JSONObject phoneJSONObject;
    private String content;
    private String jumpPath;
    private MessageJumpType jumpType;

    private BaseMessage(JSONObject phoneJSONObject, String content, String jumpPath) {
        this.phoneJSONObject = phoneJSONObject;
        this.content = content;
        this.jumpPath = jumpPath;
    }

    /**
     * All three values are empty, and the jump type is left unset, so getJumpType reports NONE.
     */
    public static BaseMessage createEmptyBaseMessage() {
        return new BaseMessage(JSONObject.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY);
    }

    public static BaseMessage createBaseMessage(String content, String jumpPath) {
        return new BaseMessage(JSONObject.EMPTY, content, jumpPath);
    }

    /**
     * Stores the JSON object as given. getPhoneJSONObject has no fallback, so a null passed here
     * or to setPhoneJSONObject comes back as null.
     */
    public static BaseMessage createBaseMessage(JSONObject phoneJSONObject, String content, String jumpPath) {
        return new BaseMessage(phoneJSONObject, content, jumpPath);
    }

    public void setPhoneJSONObject(JSONObject phoneJSONObject) {
        this.phoneJSONObject = phoneJSONObject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJumpPath(String jumpPath) {
        this.jumpPath = jumpPath;
    }

    public void setJumpType(MessageJumpType jumpType) {
        this.jumpType = jumpType;
    }

    /**
     * Unlike the other getters, this returns the field exactly as stored.
     */
    public JSONObject getPhoneJSONObject() {
        return phoneJSONObject;
    }

    public String getContent() {
        if (StringUtils.isEmpty(content)) {
            return StringUtils.EMPTY;
        }
        return content;
    }

    public String getJumpPath() {
        if (StringUtils.isEmpty(jumpPath)) {
            return StringUtils.EMPTY;
        }
        return jumpPath;
    }

    public MessageJumpType getJumpType() {
        if (jumpType == null) {
            return MessageJumpType.NONE;
        }
        return jumpType;
    }
}
