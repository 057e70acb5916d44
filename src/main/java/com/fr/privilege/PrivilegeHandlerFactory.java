package com.fr.privilege;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限投票失败时的处理器: 角色错误、认证错误和认证超时.
 * 默认向客户端返回对应的HTTP错误码, 也可以替换成别的处理器.
 */
public class PrivilegeHandlerFactory {

    private static PrivilegeHandler roleErrorHandler = new ErrorCodeHandler(HttpServletResponse.SC_FORBIDDEN);

    private static PrivilegeHandler authErrorHandler = new ErrorCodeHandler(HttpServletResponse.SC_UNAUTHORIZED);

    private static PrivilegeHandler authTimeoutHandler = new ErrorCodeHandler(HttpServletResponse.SC_UNAUTHORIZED);

    private PrivilegeHandlerFactory() {
    }

    public static PrivilegeHandler getRoleErrorHandler() {
        return roleErrorHandler;
    }

    public static void setRoleErrorHandler(PrivilegeHandler handler) {
        roleErrorHandler = handler == null ? PrivilegeHandler.NONE : handler;
    }

    public static PrivilegeHandler getAuthErrorHandler() {
        return authErrorHandler;
    }

    public static void setAuthErrorHandler(PrivilegeHandler handler) {
        authErrorHandler = handler == null ? PrivilegeHandler.NONE : handler;
    }

    public static PrivilegeHandler getAuthTimeoutHandler() {
        return authTimeoutHandler;
    }

    public static void setAuthTimeoutHandler(PrivilegeHandler handler) {
        authTimeoutHandler = handler == null ? PrivilegeHandler.NONE : handler;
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
            if (res != null && !res.isCommitted()) {
                res.sendError(code);
            }
        }
    }
}
