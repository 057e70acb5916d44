package com.fr.base.top.impl;

/**
 * 此类用于无法确定返回数据和返回数据格式
 */
public class DefaultMarketApiResponse extends BaseMarketApiResponse {

}
