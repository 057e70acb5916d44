package com.fr.plugin.license;

/**
 * 授权 Do not implement this directly! INTERNAL USE
 */
public interface Licensed {
    /**
     * 验证是否有授权
     */
    boolean isAvailable();

    /**
     * 注册正确否
     * 校验许可是否注册成功了
     */
    boolean isRegisterFailed();

    /**
     * 试用否
     * 是否使用试用版
     */
    boolean isOnTrial();

    /**
     * 免费否
     * 免费版
     */
    boolean isFree();

    /**
     * 还剩多少天
     * 如果是正式版，返回的是还可以使用的天数
     */
    int getLeftDays();

    /**
     * 授权错误
     */
    boolean isLicDamaged();

    /**
     * 注册的时候信息
     */
    String registerMessage();
}
