/*
 * Keeps one static list of SMS listeners and calls each in list order before and after a send.
 * Both calls pass the template code, numbers, parameters and countries, and the after-send call
 * also passes the response.
 */
package com.fr.base.sms;

import com.fr.json.JSONArray;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.stable.fun.SMSServiceProvider;

import java.util.List;

public class SMSContext {
    /**
     * The list is static, so every listener added from anywhere receives every later fire call.
     */
    private static List<SMSServiceProvider.Listener> smsListeners = PluginSandboxCollections.newSandboxList();
    public SMSContext(){

    }
    public static void addSmsListener(SMSServiceProvider.Listener listener){
        smsListeners.add(listener);
    }
    public static void fireBeforeSendSmsListeners(String tempCode, List<String> mobile, JSONArray param, List<String> country){
        for (SMSServiceProvider.Listener smsListener : smsListeners) {
            smsListener.beforeSend(tempCode, mobile, param, country);
        }
    }
    public static void fireAfterSendSmsListeners(String tempCode, List<String> mobile, JSONArray param, List<String> country, SMSServiceProvider.Response response){
        for (SMSServiceProvider.Listener smsListener : smsListeners) {
            smsListener.afterSend(tempCode, mobile, param, country, response);
        }
    }
}
