package com.fr.web.utils;

import com.fr.stable.bridge.StableFactory;

/**
 * 用户详细信息的提供者, 由平台注册.
 * 没有注册时也会查找以{@link #KEY}标记的对象
 */
public class UserInfoHandleFactory {

    public static final String KEY = UserDetailInfo.class.getName();

    private static volatile UserDetailInfo userDetailInfo;

    private UserInfoHandleFactory() {
    }

    /**
     * 注册用户详细信息的提供者
     */
    public static void registerUserDetailInfo(UserDetailInfo info) {
        userDetailInfo = info;
    }

    /**
     * 用户详细信息的提供者, 没有时为null
     */
    public static UserDetailInfo getUserDetailInfo() {
        UserDetailInfo info = userDetailInfo;
        if (info != null) {
            return info;
        }
        return StableFactory.getMarkedObject(KEY, UserDetailInfo.class);
    }
}
