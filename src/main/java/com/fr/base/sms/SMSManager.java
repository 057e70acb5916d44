/*
 * Sends SMS messages either through the market cloud API or through plugin-supplied
 * SMSServiceProvider implementations, and records outcomes as SMSMessage metrics. Each public send
 * path first checks edition support and the MarketConfig switches, then picks a route. With no
 * provider plugins, it builds a MarketApiClient from the stored app key and secret. Single sends
 * otherwise go to the first provider whose selector accepts the number, while batch sends use the
 * one provider returned by getSingle. The key and secret live in MarketConfig and are rewritten by
 * getToken, which runs on a background thread after each passport login and on demand when the
 * stored token is unavailable. Account and template data are read through SMSUserInfoRequest and
 * copied into a JSON object or a map.
 */
package com.fr.base.sms;

import com.fr.base.passport.FinePassportListenerAdapter;
import com.fr.base.passport.FinePassportManager;
import com.fr.base.top.MarketApiClient;
import com.fr.base.top.MarketServiceToken;
import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.config.Configuration;
import com.fr.config.MarketConfig;
import com.fr.general.CloudCenter;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.SMSMessage;
import com.fr.plugin.injectable.PluginModule;
import com.fr.privilege.PrivilegeConfig;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.SMSServiceProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@EnableMetrics
public class SMSManager {
    public static final String ID_SMS = "com.fr.base.sms";
    /**
     * Shared key for the public template list: dealWithAccountJson and getAccountInfo write it,
     * and getOfficialSMSContent reads it back, so all three must use the same value.
     */
    private static final String PUBLIC_MODEL_KEY = "publicModel";
    private static final String BALANCE_KEY = "balance";

    /**
     * Single worker thread, so token fetches triggered by logins run one at a time, in submission
     * order, off the login callback thread.
     */
    private static ExecutorService tokenFetchExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("SMSManager"));

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance;
     * reset sets it back to null.
     */
    private static volatile SMSManager smsManager = null;

    /**
     * The second null check inside the lock stops two racing threads from each constructing an
     * instance and each registering a login listener.
     */
    public static SMSManager getInstance() {
        if (smsManager == null) {
            synchronized (SMSManager.class) {
                if (smsManager == null) {
                    smsManager = new SMSManager();
                }
            }
        }
        return smsManager;
    }

    /**
     * Each instance created adds its own listener to FinePassportManager.
     */
    private SMSManager() {
        registerListener();
    }

    /**
     * On every successful passport login, fetches and stores a fresh SMS token on
     * tokenFetchExecutor, so the callback does not wait on the cloud request.
     */
    private void registerListener() {
        FinePassportManager.getInstance().addPassportListener(new FinePassportListenerAdapter() {
            @Override
            public void onLoginSuccess() {
                tokenFetchExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getToken();
                    }
                });
            }
        });
    }

    /**
     * Quiet form of the enable check: true only when the edition supports SMS and both
     * MarketConfig switches are on.
     */
    public static boolean isSMSEnable() {
        if (!VT4FR.SmsMessage.isSupport()) {
            return false;
        }
        return MarketConfig.getInstance().isSMSOpen() && MarketConfig.getInstance().isSMSAppEnable();
    }

    /**
     * Negation of isSMSEnable, except that an unsupported edition also logs a
     * RegistEditionException with its stack trace before returning true.
     */
    private static boolean isSMSServiceDisabled() {
        if (!VT4FR.SmsMessage.isSupport()) {
            RegistEditionException registEditionException = new RegistEditionException(VT4FR.SmsMessage);
            FineLoggerFactory.getLogger().error(registEditionException.getMessage(), registEditionException);
            return true;
        }
        return !MarketConfig.getInstance().isSMSOpen() || !MarketConfig.getInstance().isSMSAppEnable();
    }

    /**
     * Plugin-registered SMS providers under the key SMSServiceProvider; an empty set sends single
     * messages through the market cloud API.
     */
    private static Set<SMSServiceProvider> others() {
        return ((ExtraClassManagerProvider) PluginModule.ExtraCore.getAgent()).getArray("SMSServiceProvider");
    }

    /**
     * Uses the stored token when MarketConfig marks it available, otherwise fetches one, which
     * getToken also saves. Returns null only when both fail, and callers treat null as a failed
     * send. The key and secret are read after any refresh, so a freshly fetched token is the one
     * used.
     */
    private MarketApiClient getSMSApiClient() {
        if (!MarketConfig.getInstance().isSMSTokenAvailable() && !getToken().isAvailable()) {
            FineLoggerFactory.getLogger().error("can not fetch sms token.");
            return null;
        }
        return new MarketApiClient(MarketConfig.getInstance().getSmsAppKey(),
                MarketConfig.getInstance().getSmsAppSecret());
    }

    /**
     * Returns an empty object when SMS is disabled, or when providers exist but none accepts the
     * number; no message is sent in either case. With no providers the market API is used;
     * otherwise the first accepting provider in the set's iteration order is used.
     */
    public JSONObject sendTestSMS(String recNum) throws ApiException {
        if (isSMSServiceDisabled()) {
            return JSONObject.create();
        }

        Set<SMSServiceProvider> others = others();
        if (others.isEmpty()) {
            return sendMarketTestSMS(recNum);
        }

        for (SMSServiceProvider other : others) {
            if (other.selector().accept(ObjectHolder.wrap(recNum))) {
                return sendThirdTestSMS(recNum, other);
            }
        }

        return JSONObject.create();
    }

    /**
     * ApiException from execute propagates, while a JSONException during parsing is logged and
     * gives a new empty object.
     */
    private JSONObject sendMarketTestSMS(String recNum) throws ApiException {
        try {
            MarketApiClient marketApiClient = getSMSApiClient();
            if (marketApiClient == null) {
                return JSONObject.create();
            }

            DefaultMarketApiResponse rsp = marketApiClient.execute(new SendTestSMSRequest().setRecNum(recNum));
            // Returned unchanged when the response is null or shouldRecord is false, in which case
            // nothing is recorded.
            JSONObject jsonObject = JSONObject.EMPTY;
            if (rsp != null && rsp.shouldRecord()) {
                jsonObject = JSONFactory.createJSON(JSON.OBJECT, rsp.getResponse());
                if (jsonObject != null) {
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    // Only the exact status "success" counts as success; any other value is
                    // recorded as a failure carrying the response's msg.
                    boolean success = "success".equals(status);
                    SMSMessage smsMessage = SMSMessage.build(PrivilegeConfig.getInstance().getRootManagerName(),
                            recNum,
                            InterProviderFactory.getProvider().getLocText("Fine-Core_SMS_Test"),
                            success,
                            msg);
                    MetricRegistry.getMetric().submit(smsMessage);
                } else {
                    jsonObject = JSONObject.EMPTY;
                }
            }
            return jsonObject;
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return JSONObject.create();
        }
    }

    /**
     * Records the outcome under the root manager name and returns the provider's content; a null
     * response gives an empty object with no record.
     */
    private JSONObject sendThirdTestSMS(String recNum, SMSServiceProvider other) {

        SMSServiceProvider.Response response = other.sendTest(recNum);
        if (response != null) {
            String status = response.getStatus();
            String msg = response.getMsg();
            boolean success = "success".equals(status);
            SMSMessage smsMessage = SMSMessage.build(PrivilegeConfig.getInstance().getRootManagerName(),
                    recNum,
                    InterProviderFactory.getProvider().getLocText("Fine-Core_SMS_Test"),
                    success,
                    msg);

            MetricRegistry.getMetric().submit(smsMessage);
            return response.getContent();
        }
        return JSONObject.create();
    }

    /**
     * 发送短信
     *
     * @param templateCode 短信模板ID
     * @param recNum       接收短信人的电话号
     * @param param        短信模板的内容参数，由使用者自己封装JSONObject
     * @param userName     接收短信人的用户名
     * @throws Exception 异常
     */
    public boolean sendSMS(String templateCode, String recNum, JSONObject param, String userName) throws Exception {
        // Delegates with needRecord true, so a parsed market response is recorded as an
        // SMSMessage.
        return sendSMS(templateCode, recNum, param, userName, true);
    }

    /**
     * 发送短信 不记录
     *
     * @param templateCode 短信模板ID
     * @param recNum       接收短信人的电话号
     * @param param        短信模板的内容参数，由使用者自己封装JSONObject
     * @param userName     接收短信人的用户名
     * @throws Exception 异常
     */
    public boolean sendSMSWithoutRecord(String templateCode, String recNum, JSONObject param, String userName) throws Exception {
        // needRecord false only suppresses the record of a parsed market response; exceptions
        // during the market call and every provider send are still recorded.
        return sendSMS(templateCode, recNum, param, userName, false);
    }

    /**
     * @param templateCode 短信模板ID
     * @param recNum       接收短信人的电话号
     * @param param        短信模板的内容参数，由使用者自己封装JSONObject
     * @param userName     接收短信人的用户名
     * @param needRecord   是否记录
     * @throws Exception
     */
    public boolean sendSMS(String templateCode, String recNum, JSONObject param, String userName, boolean needRecord) throws Exception {
        // A disabled service returns false before recordFunction and before any provider lookup.
        if (isSMSServiceDisabled()) {
            return false;
        }

        // Reached by every enabled call, before routing, whether or not the send later succeeds.
        this.recordFunction();
        Set<SMSServiceProvider> others = others();
        if (others.isEmpty()) {
            return sendMarketSMS(templateCode, recNum, param, userName, needRecord);
        }

        // The first provider whose selector accepts the wrapped number handles the send; if none
        // accepts, false is returned with nothing sent or recorded.
        for (SMSServiceProvider other : others) {
            if (other.selector().accept(ObjectHolder.wrap(recNum))) {
                return sendThirdSMS(templateCode, recNum, param, userName, other);
            }
        }
        return false;
    }

    /**
     * param must be non-null, because its toString becomes the recorded content on every path.
     */
    private boolean sendMarketSMS(String templateCode, String recNum, JSONObject param, String userName, boolean needRecord) throws Exception {
        DefaultMarketApiResponse rsp = null;
        try {
            MarketApiClient marketApiClient = getSMSApiClient();
            if (marketApiClient == null) {
                return false;
            }
            rsp = marketApiClient.execute(new SendSMSRequest().setTemplateCode(templateCode).
                    setParam(param).setRecNum(recNum));
        } catch (Exception e) {
            // A failure in client creation or execute is recorded with the exception message and
            // leaves rsp null, so the method falls through and returns false.
            SMSMessage smsMessage = SMSMessage.build(userName, recNum, param.toString(), false, e.getMessage());
            MetricRegistry.getMetric().submit(smsMessage);
        }
        // Stays false when rsp is null or shouldRecord is false, in which case nothing further is
        // recorded.
        boolean success = false;
        if (rsp != null && rsp.shouldRecord()) {
            JSONObject jsonObject = JSONFactory.createJSON(JSON.OBJECT, rsp.getResponse());
            // A response that is not a JSON object counts as a failure, recorded with an empty
            // message when needRecord is set.
            if (jsonObject == null) {
                if (needRecord) {
                    SMSMessage smsMessage = SMSMessage.build(userName, recNum, param.toString(), success, "");
                    MetricRegistry.getMetric().submit(smsMessage);
                }
                return success;
            }
            // For example, {"status":"success","msg":"ok"} yields true and records "ok"; a status
            // of "fail" yields false.
            success = "success".equals(jsonObject.optString("status"));
            String msg = jsonObject.optString("msg");
            if (needRecord) {
                SMSMessage smsMessage = SMSMessage.build(userName, recNum, param.toString(), success, msg);
                MetricRegistry.getMetric().submit(smsMessage);
            }
        }
        return success;
    }

    /**
     * Wraps the single recipient, user name and param into one-element lists and an array, so it
     * can fire the same listener calls as the batch path.
     */
    private boolean sendThirdSMS(String templateCode, String recNum, JSONObject param, String userName, SMSServiceProvider other) {
        List<String> recNums = new ArrayList<String>();
        recNums.add(recNum);

        List<String> userNames = new ArrayList<String>();
        userNames.add(userName);

        JSONArray params = JSONFactory.createJSON(JSON.ARRAY);
        params.put(param);
        // The caller's template code is translated through the provider's own mapping before
        // listeners and send see it.
        String officialCode = other.mapping().get(templateCode);

        // Before-listeners fire first; if send throws, the failure is recorded and false is
        // returned without firing the after-listeners.
        SMSContext.fireBeforeSendSmsListeners(officialCode, recNums, params, userNames);
        SMSServiceProvider.Response response;
        try {
            response = other.send(officialCode, recNum, param, userName);
        } catch (Exception e) {
            SMSMessage smsMessage = SMSMessage.build(userName, recNum, param.toString(), false, e.getMessage());
            MetricRegistry.getMetric().submit(smsMessage);
            return false;
        }
        SMSContext.fireAfterSendSmsListeners(officialCode, recNums, params, userNames, response);

        // A null response returns false without a record.
        if (response != null) {
            String status = response.getStatus();
            String msg = response.getMsg();
            boolean success = "success".equals(status);
            SMSMessage smsMessage = SMSMessage.build(userName, recNum, param.toString(), success, msg);
            MetricRegistry.getMetric().submit(smsMessage);
            return success;
        }
        return false;
    }


    @Focus(id = "com.fr.market.sms", text = "FR-Engine_Func-SMS", source = Original.EMBED)
    private void recordFunction() {

    }

    /**
     * 发送短信
     *
     * @param templateCode
     * @param param
     * @param recNum
     * @throws Exception
     */
    public void sendSMS(String templateCode, JSONObject param, String recNum, String userName) throws Exception {
        // Reorders arguments into the JSONObject overload and discards its boolean result.
        sendSMS(templateCode, recNum, param, userName);
    }

    /**
     * 发送短信
     *
     * @param templateCode
     * @param param
     * @param recNum
     * @throws Exception
     */
    public void sendSMS(String templateCode, Map<String, String> param, String recNum, String userName) throws Exception {
        // parseMapToJSONObject turns a null map into an empty object rather than failing.
        sendSMS(templateCode, recNum, parseMapToJSONObject(param), userName);
    }

    /**
     * 发送短信
     *
     * @param templateCode
     * @param recNum
     * @param param
     * @throws Exception
     */
    public void sendSMS(String templateCode, String recNum, Map<String, String> param, String userName) throws Exception {
        sendSMS(templateCode, recNum, parseMapToJSONObject(param), userName);
    }

    /**
     * 发送短信
     *
     * @param templateCode
     * @param param
     * @param recNum
     * @throws Exception
     */
    public void sendSMSByMobile(String templateCode, JSONObject param, String recNum) throws Exception {
        // Sends with a null user name, which the records carry as the user.
        sendSMS(templateCode, recNum, param, null);
    }

    /**
     * 发送短信
     *
     * @param templateCode
     * @param recNum
     * @param param
     * @throws Exception
     */
    public void sendSMSByMobile(String templateCode, Map<String, String> param, String recNum) throws Exception {
        // Resolves to the (String, String, Map, String) overload, which converts the map to a
        // JSONObject.
        sendSMS(templateCode, recNum, param, null);
    }

    /**
     * 批量发送短信
     *
     * @param templateCode 短信模板ID
     * @param param        短信模板的内容参数，由使用者自己封装JSONArray
     * @param recNum       接收短信人的电话号
     * @param userName     接收短信人的用户名
     * @throws JSONException
     */
    public boolean batchSendSMS(String templateCode, JSONArray param, List<String> recNum, List<String> userName)
            throws JSONException {
        // A null userName list returns false here, while the List-of-Map entry point and the core
        // batch method accept a null list.
        if (userName == null) {
            return false;
        }

        return batchSendSMS(templateCode, recNum, param, userName);
    }

    /**
     * 批量发送短信
     *
     * @param templateCode 短信模板ID
     * @param param        短信模板的内容参数
     * @param recNum       接收短信人的电话号
     * @param userName     接收短信人的用户名
     * @throws Exception
     */
    public boolean batchSendSMS(String templateCode, List<Map<String, String>> param, List<String> recNum, List<String> userName)
            throws Exception {

        // A null recipient list is rejected, but a null param list is allowed and becomes an empty
        // array.
        if (recNum == null) {
            return false;
        }

        JSONArray paramArray = JSONArray.create();
        if (param != null) {
            for (Map<String, String> map : param) {
                paramArray.put(parseMapToJSONObject(map));
            }
        }

        return batchSendSMS(templateCode, recNum, paramArray, userName);
    }

    /**
     * Copies every entry into a new JSONObject; a null map gives the empty object used for
     * templates without parameters.
     */
    private JSONObject parseMapToJSONObject(Map<String, String> map) throws Exception {
        JSONObject param = JSONObject.create();
        if (map == null) {
            return param;
        }

        Iterator<Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            param.put(entry.getKey(), entry.getValue());
        }
        return param;
    }

    /**
     * 批量发送短信
     *
     * @param templateCode 短信模板ID
     * @param param        短信模板的内容参数，由使用者自己封装JSONArray
     * @param recNum       接收短信人的电话号
     * @param userName     接收短信人的用户名
     * @throws JSONException
     */
    public boolean batchSendSMS(String templateCode, List<String> recNum, JSONArray param, List<String> userName)
            throws JSONException {
        // Rejects a null recipient list or a disabled service before recordFunction, the same
        // order as the single send.
        if (recNum == null || isSMSServiceDisabled()) {
            return false;
        }
        this.recordFunction();
        // Batch routing asks for a single provider with getSingle instead of filtering providers
        // by selector; when none is registered, the market API is used.
        SMSServiceProvider other = (SMSServiceProvider) ((ExtraClassManagerProvider) PluginModule.ExtraCore.getAgent())
                .getSingle("SMSServiceProvider");
        if (other == null) {
            return batchSendMarketSMS(templateCode, recNum, param, userName);
        }
        return batchSendThirdSMS(templateCode, recNum, param, userName, other);
    }

    /**
     * Exceptions from client creation or execute are only logged, leaving rsp null so the method
     * returns false without records.
     */
    private boolean batchSendMarketSMS(String templateCode, List<String> recNum, JSONArray param, List<String> userName) throws JSONException {
        DefaultMarketApiResponse rsp = null;
        try {
            MarketApiClient marketApiClient = getSMSApiClient();
            if (marketApiClient == null) {
                return false;
            }
            rsp = marketApiClient.execute(new BatchSendSMSRequest().setMobile(recNum).setParam(param).
                    setTemplateCode(templateCode));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // Records one SMSMessage per recipient by index. A user name or param missing at an index
        // becomes an empty string, so three numbers with two user names record the third under "".
        if (rsp != null && rsp.shouldRecord()) {
            JSONObject jsonObject = JSONFactory.createJSON(JSON.OBJECT, rsp.getResponse());
            String status = jsonObject.optString("status");
            // A "part" status means mixed results. Each recipient's outcome comes from data[i],
            // where success requires a code of 0, and the method still returns false.
            if (ComparatorUtils.equals(status, "part")) {
                JSONArray result = jsonObject.optJSONArray("data");
                for (int i = 0; i < recNum.size(); i++) {
                    String curUserName = userName == null || userName.size() < i + 1 ? "" : userName.get(i);
                    String param_ = param == null || param.length() < i + 1 ? "" : param.get(i).toString();
                    JSONObject temp = result.optJSONObject(i);
                    boolean success = temp.has("code") && temp.optInt("code") == 0;
                    String msg = temp.optString("msg");

                    SMSMessage smsMessage = SMSMessage.build(curUserName, recNum.get(i), param_, success, msg);
                    MetricRegistry.getMetric().submit(smsMessage);
                }
                return false;
            }
            // Any other status applies one status and message to every recipient and returns true,
            // even when that status is not "success".
            for (int i = 0; i < recNum.size(); i++) {
                String curUserName = userName == null || userName.size() < i + 1 ? "" : userName.get(i);
                String param_ = param == null || param.length() < i + 1 ? "" : param.get(i).toString();
                boolean succ = "success".equals(status);
                SMSMessage smsMessage = SMSMessage.build(curUserName, recNum.get(i), param_, succ, jsonObject.optString("msg"));
                MetricRegistry.getMetric().submit(smsMessage);
            }
            return true;
        }
        return false;
    }

    /**
     * templateCode must parse as a decimal int, or Integer.parseInt throws NumberFormatException.
     * The provider receives the matching public template's content, which is empty when the user
     * is not logged in or the id is not found.
     */
    private boolean batchSendThirdSMS(String templateCode,
                                      List<String> recNum,
                                      JSONArray param,
                                      List<String> userName,
                                      SMSServiceProvider other) {

        String officialCode = getOfficialSMSContent(Integer.parseInt(templateCode));

        SMSContext.fireBeforeSendSmsListeners(officialCode, recNum, param, userName);
        SMSServiceProvider.Response rsp = null;
        try {
            // Provider exceptions are logged and rsp stays null, but the after-listeners still
            // fire with that null response.
            rsp = other.batchSendSMS(officialCode, recNum, param, userName);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        SMSContext.fireAfterSendSmsListeners(officialCode, recNum, param, userName, rsp);


        // Records only when a response exists and user names pair one-to-one with recipients. Each
        // record gets the same status and message, and the whole param array as text. Otherwise it
        // returns false without records.
        if (rsp != null && userName != null && recNum.size() == userName.size()) {
            for (int i = 0; i < recNum.size(); i++) {
                String status = rsp.getStatus();
                String msg = rsp.getMsg();
                boolean succ = "success".equals(status);
                SMSMessage smsMessage = SMSMessage.build(userName.get(i), recNum.get(i), param.toString(), succ, msg);
                MetricRegistry.getMetric().submit(smsMessage);
            }

            return true;
        }
        return false;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one; the listener already added to
     * FinePassportManager stays registered.
     */
    public static void reset() {
        smsManager = null;
    }

    /**
     * 获取短信账户信息 包含列表信息
     *
     * @return 账户信息
     * @throws Exception
     */
    public JSONObject getSMSAccountInfo() throws Exception {
        // Returns an empty object when no client can be built or execute returns null; otherwise
        // it returns the raw response parsed as a JSON object.
        MarketApiClient marketApiClient = getSMSApiClient();
        if (marketApiClient == null) {
            return JSONObject.create();
        }
        DefaultMarketApiResponse rsp = marketApiClient.execute(new SMSUserInfoRequest());
        if (rsp == null) {
            return JSONObject.create();
        }
        return JSONFactory.createJSON(JSON.OBJECT, rsp.getResponse());
    }

    /**
     * 处理账户信息
     *
     * @param json 账户信息
     * @throws Exception
     */
    public void dealWithAccountJson(JSONObject json) throws Exception {
        // Always fetches and saves a new token rather than trusting the stored one, then adds the
        // template, balance, test-count and signature fields only when that token is available.
        MarketServiceToken smsToken = getToken();
        json.put("isSMSApplied", smsToken.isAvailable());
        if (smsToken.isAvailable()) {
            JSONObject accountData = getSMSAccountInfo().optJSONObject("data");
            // accountType is fixed at 0 for the market account.
            json.put("accountType", 0);
            json.put(PUBLIC_MODEL_KEY, accountData.optJSONArray("public_tpl"));
            json.put("privateModel", accountData.optJSONArray("private_tpl"));
            json.put(BALANCE_KEY, accountData.optDouble("balance"));
            json.put("testRemain", accountData.optInt("testSMSNum"));
            json.put("sign", accountData.optJSONArray("sign"));
        }
    }

    /**
     * Fetches from the cloud sms_app URL and writes the key and secret into MarketConfig on every
     * call, whether or not the token is available.
     */
    private MarketServiceToken getToken() {
        MarketServiceToken token = MarketApiClient.fetchServiceToken(CloudCenter.getInstance().acquireUrlByKind("sms_app", ""));
        saveSmsToken(token);
        return token;
    }

    /**
     * 获取短信账户信息 包含列表信息
     *
     * @return 账户信息
     * @throws Exception
     */
    public Map<String, Object> getAccountInfo() throws Exception {
        // Same fields as dealWithAccountJson but into a map. Here isSMSApplied is also true when
        // any provider plugin is registered, although account details still require the market
        // token.
        MarketServiceToken smsToken = getToken();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isSMSApplied", !others().isEmpty() || smsToken.isAvailable());
        if (smsToken.isAvailable()) {
            JSONObject accountData = getSMSAccountInfo().optJSONObject("data");
            map.put("accountType", 0);
            map.put(PUBLIC_MODEL_KEY, accountData.optJSONArray("public_tpl"));
            map.put("privateModel", accountData.optJSONArray("private_tpl"));
            map.put(BALANCE_KEY, accountData.optDouble("balance"));
            map.put("testRemain", accountData.optInt("testSMSNum"));
            map.put("sign", accountData.optJSONArray("sign"));
        }
        return map;
    }

    /**
     * Runs both setters in one Configurations.update whose targets name only MarketConfig.
     */
    private void saveSmsToken(final MarketServiceToken token) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MarketConfig.getInstance().setSmsAppKey(token.getAppKey());
                MarketConfig.getInstance().setSmsAppSecret(token.getAppSecret());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MarketConfig.class};
            }
        });
    }

    /**
     * Edition check only, without the two MarketConfig switches that isSMSEnable also requires.
     */
    public boolean isSMSFuncSupport() {
        return VT4FR.SmsMessage.isSupport();
    }

    /**
     * Logged in means MarketConfig holds a non-empty bbs user name.
     */
    private boolean isLogin() {
        return StringUtils.isNotEmpty(MarketConfig.getInstance().getBbsUsername());
    }

    /**
     * Failures while fetching account data are logged, and the possibly partly filled object is
     * returned instead of an exception.
     */
    private JSONObject getInfoFromCloud() {
        JSONObject json = JSONObject.create();
        try {
            dealWithAccountJson(json);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return json;
    }

    /**
     * Returns the content of the public template whose id matches, so id 5 returns the content of
     * the entry with "id":5. Gives "" when not logged in, when the list is missing, or when
     * nothing matches. Each call fetches a token and account data from the cloud again.
     */
    public String getOfficialSMSContent(int id) {
        if (!isLogin()) {
            return "";
        }

        JSONArray officialArray = getInfoFromCloud().optJSONArray(PUBLIC_MODEL_KEY);
        // no template list when the sms account is not available
        if (officialArray == null) {
            return "";
        }
        for (int i = 0; i < officialArray.length(); i++) {
            JSONObject jo = officialArray.optJSONObject(i);
            if (jo != null && id == jo.optInt("id")) {
                return jo.optString("content");
            }
        }

        return "";
    }
}
