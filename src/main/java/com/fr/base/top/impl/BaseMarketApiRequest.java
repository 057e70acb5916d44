/*
 * Base for market API requests: it supplies a lazily created header map and helpers that
 * subclasses can call from check. The helpers reject missing parameters with an ApiException
 * naming the parameter.
 */
package com.fr.base.top.impl;

import com.fr.base.top.MarketApiRequest;
import com.fr.base.top.exception.ApiException;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMarketApiRequest<T extends BaseMarketApiResponse> implements MarketApiRequest<T> {
    protected Map<String, String> headerMap;

    @Override
    public Map<String, String> getHeaderMap() {
        // Created on first read, so execute can iterate the map even if no header was set, or
        // after setHeaderMap(null).
        if (headerMap == null) {
            headerMap = new HashMap<>();
        }
        return headerMap;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    protected void checkStringParam(String paraName, String paraValue) throws ApiException {
        // Rejects an empty string value.
        if (StringUtils.isEmpty(paraValue)) {
            throw new ApiException("Missing required arguments:" + paraName);
        }
    }

    protected void checkNullParam(String paraName, Object paraValue) throws ApiException {
        // Rejects only null; any non-null object passes.
        if (paraValue == null) {
            throw new ApiException("Missing required arguments:" + paraName);
        }
    }
}
