package com.fr.stable.web.referrer;

/**
 * 客户端传入的referrer参数名,
 * 请遵循规范，以ref_起始,以防与其它参数冲突.
 */
public class ReferrerConstants {
    /**
     * referrer类型
     */
    public static final String TYPE="ref_t";
    /**
     * referrer内容
     */
    public static final String DETAIL="ref_c";
}
