package com.fr.base.top;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiResponse;

import java.util.Map;

/**
 * A single market API call: where it goes, what it sends and which response type it fills.
 */
public interface MarketApiRequest<T extends BaseMarketApiResponse> {

    /**
     * 获取接口名称
     *
     * @return 返回接口名称
     */
    String getApiMethodName();

    /**
     * 获取请求url
     *
     * @return 返回请求url
     */
    String getRequestUrl();

    /**
     * 获取请求参数
     *
     * @return 返回参数map
     */
    Map<String, String> getParams();

    /**
     * 获取响应类型
     * @return 返回响应类型
     */
    Class<T> getResponseClass();

    /**
     * 获取请求头
     *
     * @return 返回map
     */
    Map<String, String> getHeaderMap();

    /**
     * 检查参数
     * @throws ApiException 抛出异常
     */
    void check() throws ApiException;
}
