/*
 * Base response that keeps the raw body string set by the client and decides whether that body
 * should be recorded.
 */
package com.fr.base.top.impl;

import com.fr.base.top.MarketApiResponse;
import com.fr.json.JSON;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;

public abstract class BaseMarketApiResponse implements MarketApiResponse {

    /**
     * Field names and status values of the JSON body shared by the API responses;
     * fetchServiceToken reads status, data, app_key and app_secret with these.
     */
    public static final String RES_STATUS = "status";
    public static final String RES_MSG = "msg";
    public static final String RES_DATA = "data";
    public static final String RES_APP_KEY = "app_key";
    public static final String RES_APP_SECRET = "app_secret";
    public static final String RES_STATUS_SUCCESS = "success";
    public static final String RES_CODE = "code";

    public static final String RES_STATUS_FAILED = "failed";
    public static final String RES_STATUS_PART = "part";
    private static final String RES_CODE_HTTP = "httpcode";
    /**
     * 接口返回值的基本字段:
     * "status" : 'success'成功, 'failed'失败
     * "code" : 错误码
     * "msg" : 错误结果描述
     * "data" : 响应结果数据
     */

    protected String response;

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Returns false in three cases: a null body, a body that fails to parse as a JSON object, or a
     * body holding an httpcode field. The last two cases log the msg field or the parse error
     * first, and every other body returns true.
     */
    public boolean shouldRecord() {
        if (null == this.response) {
            return false;
        }
        try {
            JSONObject resultObject = JSONFactory.createJSON(JSON.OBJECT, this.response);
            // a httpcode field marks an error response
            if (resultObject.has(RES_CODE_HTTP)) {
                FineLoggerFactory.getLogger().error(resultObject.optString(RES_MSG));
                return false;
            }
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
        return true;
    }
}
