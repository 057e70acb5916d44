/*
 * Builds the market API request that sends one templated SMS. Callers chain setParam,
 * setTemplateCode and setRecNum. check requires all three and an eleven-digit number starting with
 * 1. getParams turns them into the param, rec_num and template_code fields for the sms_send URL.
 */
package com.fr.base.sms;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.general.CloudCenter;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过云平台SDK，发送短信息
 */
public class SendSMSRequest extends BaseMarketApiRequest<DefaultMarketApiResponse> {
    private static final String API_NAME = "sendSMS";
    /**
     * Form field names that getParams sends and check reports in its validation errors.
     */
    private static final String PARAM = "param";
    private static final String TEMPLATE_CODE = "template_code";
    private static final String REC_NUM = "rec_num";

    /**
     * 参数<br/>
     * 短信模板中的参数，形式为{"username":"张三","other":"abc"}
     * 为json字符串样式，如果短信模板没有参数，则为 { }
     */
    private JSONObject param;

    /**
     * 短信模板ID
     */
    private String templateCode;

    /**
     * 接收短信的电话号码<br/>
     * 长度为11个
     */
    private String recNum;

    public SendSMSRequest setParam(JSONObject param) {
        this.param = param;
        return this;
    }

    public SendSMSRequest setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
        return this;
    }

    public SendSMSRequest setRecNum(String recNum) {
        this.recNum = recNum;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return API_NAME;
    }

    @Override
    public String getRequestUrl() {
        return CloudCenter.getInstance().acquireUrlByKind("sms_send", "");
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // param is sent as its JSON text, so it must be set before this call; with no template
        // parameters it is "{}".
        params.put(PARAM, param.toString());
        params.put(REC_NUM, recNum);
        params.put(TEMPLATE_CODE, templateCode);
        return params;
    }

    @Override
    public Class<DefaultMarketApiResponse> getResponseClass() {
        return DefaultMarketApiResponse.class;
    }

    @Override
    public void check() throws ApiException {
        checkNullParam(PARAM, param);
        checkStringParam(REC_NUM, recNum);
        checkStringParam(TEMPLATE_CODE, templateCode);
        // Anchored to the whole string, so 10000000000 passes, while a ten-digit number, a leading
        // 2, or a "+" prefix fails.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        Matcher match = pattern.matcher(recNum);
        if (!match.find()) {
            throw new ApiException("The telephone number must be a 11-digit sequence beginning with 1");
        }

    }
}
