package com.fr.stable.web;

/**
 * 专门用于记录status状态码
 */
public class StatusConstants {
    /**
     * 反向失败登录 - 原先登录登录成功后,session过期 然后用原先反向登录成功 - 也就是单点登录,
     * 不应该提示重新登录了，因为都登录了,直接重定向到index
     */
    public static final int ERROR_TO_LOGIN = 11300007;

    /**
     * 移动端状态 - 解锁状态
     */
    public static final int MOBILE_UNLOCK_DEVICE = 11305000;

    /**
     * session 丢失
     */
    public static final int ERROR_SESSION_TIMEOUT = 11300008;

    /**
     * 填报导入时导入文件类型或格式错误
     */
    public static final int UPLOAD_INVALID_FILE = 21300003;

}
