/*
 * An immutable login outcome holding a uid, username, app id and refresh token. Instances come
 * only from the static create method, because the constructor is private.
 */
package com.fr.base.login;

/**
 * 登录的结果: uid大于0为成功, 否则为错误码
 */
public class LoginResult {

    private final int uid;
    private final String username;
    private final String appId;
    private final String refreshToken;

    /**
     * Every field is final and stored as passed, with no null checks. Callers must tell success
     * from failure by the uid.
     */
    private LoginResult(int uid, String username, String appId, String refreshToken) {
        this.uid = uid;
        this.username = username;
        this.appId = appId;
        this.refreshToken = refreshToken;
    }

    public static LoginResult create(int uid, String username, String appId, String refreshToken) {
        return new LoginResult(uid, username, appId, refreshToken);
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAppId() {
        return appId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
