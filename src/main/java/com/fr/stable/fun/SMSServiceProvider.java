/*
 * Declares a pluggable SMS sender. Implementations supply a display mapping, a test send, a single
 * send and a batch send, and each send returns a Response carrying a status string, a message and
 * a JSON payload. The nested Listener observes a send before and after it runs. Both of its
 * callbacks receive the template ID, phones, parameter values and sign ID scores, and afterSend
 * also receives the Response. Response instances can only be built through create, which rejects a
 * blank status or message and substitutes an empty JSON object for a missing payload.
 */
package com.fr.stable.fun;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.mark.Selectable;

import java.util.List;
import java.util.Map;

public interface SMSServiceProvider extends Selectable {

    int CURRENT_LEVEL = 1;
    String XML_TAG = "SMSServiceProvider";

    // 返回一个Map，用来告诉页面怎么显示
    Map<String, String> mapping();

    // 发送测试短信
    Response sendTest(String phoneNumber);

    /**
     * 发送短信
     *
     * @param phoneNumber 电话号码
     * @param smsID       短信模板ID
     * @param message     存放需要为模板赋值的JSONObject
     * @param signature   短信签名
     * @return 发送短信的结果
     * @throws Exception
     */
    Response send(String phoneNumber, String smsID, JSONObject message, String signature) throws Exception;

    /**
     * 发送批量短信
     *
     * @param smsID        短信ID 模板ID
     * @param phones       接收方的手机号
     * @param message      存放需要为模板赋值的JSONArray
     * @param signIdScores sign ID分数
     * @return 发送短信的结果
     * @throws Exception
     */
    Response batchSendSMS(String smsID, List<String> phones, JSONArray message, List<String> signIdScores) throws Exception;

    interface Listener {
        void beforeSend(String smsID, List<String> phones, JSONArray paramsValue, List<String> signIdScores);

        void afterSend(String smsID, List<String> phones, JSONArray paramsValue, List<String> signIdScores, SMSServiceProvider.Response response);
    }

    /**
     * Result holder whose private constructor routes every construction through create, so the
     * status and message checks there cannot be bypassed.
     */
    public class Response {

        public final static String RES_STATUS_SUCCESS = "success";
        public final static String RES_STATUS_FAILED = "failed";

        private String status;
        private String msg;
        private JSONObject content;

        /**
         * Returns null rather than throwing when status or errMsg is null or empty, so callers
         * must null-check. For example, create("success", "", null) yields null. A null content
         * becomes a fresh empty JSONObject, so getContent has an object to work on unless
         * setContent later stores null.
         */
        public static Response create(String status, String errMsg, JSONObject content) {
            if (StringUtils.isEmpty(status) || StringUtils.isEmpty(errMsg)) {
                return null;
            }
            if (content == null) {
                content = JSONObject.create();
            }
            return new Response(status, errMsg, content);
        }

        private Response(String status, String msg, JSONObject content) {
            this.status = status;
            this.msg = msg;
            this.content = content;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Copies status and msg into the payload under the keys "status" and "msg" only when those
         * keys are absent, so values already in content win. This mutates the stored object: after
         * one call, a later setStatus changes getStatus but not the "status" key already written.
         */
        public JSONObject getContent() {
            if (!content.has("status")) {
                content.put("status", status);
            }
            if (!content.has("msg")) {
                content.put("msg", msg);
            }
            return content;
        }

        public void setContent(JSONObject content) {
            this.content = content;
        }

    }

}
