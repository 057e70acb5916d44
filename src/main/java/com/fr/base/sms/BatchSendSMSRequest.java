/*
 * Builds a batch SMS request for the market API. The caller sets a template code, a list of mobile
 * numbers and a JSON array of parameters. check validates these, and getParams flattens them into
 * string form fields.
 */
package com.fr.base.sms;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.general.CloudCenter;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BatchSendSMSRequest extends BaseMarketApiRequest<DefaultMarketApiResponse> {
    private static final String API_METHOD = "batchSendSMS";
    private static final String PARAM = "param";
    private static final String MOBILE = "mobile";
    private static final String TEMPLATE_CODE = "template_code";
    private static final String SEPARATOR = ",";
    private List<String> mobile;
    private JSONArray param;
    private String templateCode;

    public BatchSendSMSRequest setMobile(List<String> mobile) {
        this.mobile = mobile;
        return this;
    }
    public BatchSendSMSRequest setParam(JSONArray param) {
        this.param = param;
        return this;
    }
    public String getTemplateCode(){
        return this.templateCode;
    }
    public BatchSendSMSRequest setTemplateCode(String code){
        this.templateCode = code;
        return this;
    }
    @Override
    public String getApiMethodName() {
        return API_METHOD;
    }

    @Override
    public String getRequestUrl() {
        // The endpoint URL is looked up in CloudCenter under the key "batch_sms_send", with an
        // empty string as the fallback.
        return CloudCenter.getInstance().acquireUrlByKind("batch_sms_send", "");
    }

    @Override
    public Map<String, String> getParams() {
        // mobile and param are dereferenced here, so this expects the values that check validates
        // to be set.
        Map<String, String> map = new HashMap<String, String>();
        map.put(TEMPLATE_CODE, templateCode);
        // The numbers are joined with commas, so ["13000000001","13000000002"] becomes
        // "13000000001,13000000002".
        map.put(MOBILE, StringUtils.join(SEPARATOR, mobile.toArray(new String[mobile.size()])));
        // The parameter array is sent as its JSON text, in the same order as the numbers.
        map.put(PARAM, param.toString());
        return map;
    }

    @Override
    public Class<DefaultMarketApiResponse> getResponseClass() {
        return DefaultMarketApiResponse.class;
    }

    @Override
    public void check() throws ApiException {
        checkStringParam(TEMPLATE_CODE, templateCode);
        checkNullParam(PARAM, param);
        // checkMobile runs before the length comparison, which reads both mobile.size() and
        // param.length().
        checkMobile();
        checkMobileAndParam();
    }

    private void checkMobileAndParam() throws ApiException {
        // Each number pairs with the parameter entry at the same index, so three numbers need
        // exactly three entries.
        if (param.length() != mobile.size()){
            throw new ApiException("The mobile needs to correspond to the parameters one by one");
        }
    }

    private void checkMobile() throws ApiException {
        checkNullParam(MOBILE, mobile);
        // The anchors make find match the whole string: "13000000001" passes, while
        // "+8613000000001" and a 10-digit string fail.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        for (String item : mobile) {
            if (!p.matcher(item).find()) {
                throw new ApiException("The telephone number must be a 11-digit sequence beginning with 1");
            }
        }
    }
}
