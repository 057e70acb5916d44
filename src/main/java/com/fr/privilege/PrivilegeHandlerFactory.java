/*
 * Supplies shared handlers that answer a failed privilege vote with an HTTP error: 403 for a role
 * error, 401 for an authentication error and 401 again for a timeout. Each handler is built once
 * when the class loads and returned as is on every call; it keeps only its status code, with no
 * per-request state.
 */
package com.fr.privilege;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限投票失败时的处理器: 角色错误、认证错误和认证超时.
 * 向客户端返回对应的HTTP错误码.
 */
public class PrivilegeHandlerFactory {

    private static final PrivilegeHandler roleErrorHandler = new ErrorCodeHandler(HttpServletResponse.SC_FORBIDDEN);

    private static final PrivilegeHandler authErrorHandler = new ErrorCodeHandler(HttpServletResponse.SC_UNAUTHORIZED);

    /**
     * Uses the same 401 code as authErrorHandler; only the getter that hands it out differs.
     */
    private static final PrivilegeHandler authTimeoutHandler = new ErrorCodeHandler(HttpServletResponse.SC_UNAUTHORIZED);

    /**
     * Only static getters are offered, so no instance is ever made.
     */
    private PrivilegeHandlerFactory() {
    }

    public static PrivilegeHandler getRoleErrorHandler() {
        return roleErrorHandler;
    }

    public static PrivilegeHandler getAuthErrorHandler() {
        return authErrorHandler;
    }

    public static PrivilegeHandler getAuthTimeoutHandler() {
        return authTimeoutHandler;
    }

    /**
     * 响应尚未提交时返回错误码
     */
    private static class ErrorCodeHandler implements PrivilegeHandler {

        private final int code;

        ErrorCodeHandler(int code) {
            this.code = code;
        }

        @Override
        public void handler(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // A null or already committed response is left alone, since sendError on a committed
            // response throws IllegalStateException; the request is not used.
            if (res != null && !res.isCommitted()) {
                res.sendError(code);
            }
        }
    }
}
