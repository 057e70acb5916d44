/*
 * Gives empty bodies for both SMS listener callbacks, so a subclass overrides only the ones it
 * needs.
 */
package com.fr.base.top.impl;

import com.fr.json.JSONArray;
import com.fr.stable.fun.SMSServiceProvider;

import java.util.List;

/**
 * 短信监听的适配器类
 */
public abstract class SMSListenerAdapter implements SMSServiceProvider.Listener {

    /**
     * Does nothing by default.
     */
    @Override
    public void beforeSend(String senderId, List<String> users, JSONArray others, List<String> phoneNumbers) {

    }

    /**
     * Does nothing by default.
     */
    @Override
    public void afterSend(String senderId, List<String> users, JSONArray others, List<String> phoneNumbers, SMSServiceProvider.Response response) {

    }
}
