/*
 * KEY is the fully qualified name of UserDetailInfo, and a provider must be registered under that
 * exact string. Each call asks StableFactory again.
 */
package com.fr.web.utils;

import com.fr.stable.bridge.StableFactory;

/**
 * 用户详细信息的提供者, 由平台以{@link #KEY}标记注册到StableFactory
 */
public class UserInfoHandleFactory {

    public static final String KEY = UserDetailInfo.class.getName();

    private UserInfoHandleFactory() {
    }

    /**
     * 用户详细信息的提供者, 没有时为null
     */
    public static UserDetailInfo getUserDetailInfo() {
        return StableFactory.getMarkedObject(KEY, UserDetailInfo.class);
    }
}
