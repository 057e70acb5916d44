package com.fr.base.top;

/**
 * Holds the raw response text of a market API call.
 */
public interface MarketApiResponse {

    /**
     * 获取响应字符串
     *
     * @return 返回响应字符串
     */
    String getResponse();

    /**
     * 设置响应
     *
     * @param response 设置response
     */
    void setResponse(String response);
}
