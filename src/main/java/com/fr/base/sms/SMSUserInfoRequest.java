/*
 * Describes the market API call that fetches SMS account information: method name SMSInfo, URL
 * from CloudCenter's sms_info entry, an empty parameter map, and a DefaultMarketApiResponse
 * result. check accepts every request because there is nothing to validate.
 */
package com.fr.base.sms;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.general.CloudCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信账户使用的相关信息,包括短信模板列表
 */
public class SMSUserInfoRequest extends BaseMarketApiRequest<DefaultMarketApiResponse> {
    private static final String API_METHOD = "SMSInfo";

    @Override
    public String getApiMethodName() {
        return API_METHOD;
    }

    @Override
    public String getRequestUrl() {
        return CloudCenter.getInstance().acquireUrlByKind("sms_info", "");
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<String, String>();
    }

    @Override
    public Class<DefaultMarketApiResponse> getResponseClass() {
        return DefaultMarketApiResponse.class;
    }

    @Override
    public void check() throws ApiException {
    }
}
