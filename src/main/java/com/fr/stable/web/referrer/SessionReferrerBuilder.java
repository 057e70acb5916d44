package com.fr.stable.web.referrer;

import java.util.Map;

/**
 * 一个referrer应该对应一个referrer builder,
 * 该类的匹配逻辑现为基于类型.
 */
public interface SessionReferrerBuilder {
    /**
     * 通过类型判断当前地址是否存在对应的builder
     *
     * @param type 地址请求的类别
     * @return 是否存在对应的builder
     */
    boolean match(String type);

    /**
     * 创建一个referrer
     *
     * @return referrer
     */
    SessionReferrer build();

    /**
     * referrer触发类型的参数集合
     *
     * @return output
     */
    Map<String, Object> referrerMap();
}
