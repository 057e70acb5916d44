/*
 * Builds the market API request that sends a test SMS to one number, posted as rec_num to
 * CloudCenter's sms_test URL under method SMSTest. check rejects a null number, or one that is not
 * eleven digits starting with 1, with an ApiException.
 */
package com.fr.base.sms;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.general.CloudCenter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过云平台SDK，发送测试短信息
 */
public class SendTestSMSRequest extends BaseMarketApiRequest<DefaultMarketApiResponse> {
    private static final String API_METHOD = "SMSTest";
    private static final String REC_NUM = "rec_num";

    /**
     * 接收短信的电话号码<br/>
     * 长度为11个
     */
    private String recNum;

    public SendTestSMSRequest setRecNum(String recNum) {
        this.recNum = recNum;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return API_METHOD;
    }

    @Override
    public String getRequestUrl() {
        return CloudCenter.getInstance().acquireUrlByKind("sms_test", "");
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(REC_NUM, recNum);
        return params;
    }

    @Override
    public Class<DefaultMarketApiResponse> getResponseClass() {
        return DefaultMarketApiResponse.class;
    }

    @Override
    public void check() throws ApiException {
        checkNullParam(REC_NUM, recNum);
        // Same rule as the normal send: ^1[0-9]{10}$ with both anchors, so 10000000000 passes and
        // the ten-digit 1000000000 fails even though find is used.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        Matcher match = pattern.matcher(recNum);
        if (!match.find()) {
            throw new ApiException("The telephone number must be a 11-digit sequence beginning with 1");
        }
    }
}
