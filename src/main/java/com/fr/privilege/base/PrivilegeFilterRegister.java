/*
 * A static helper that cannot be instantiated and runs a filter's server-side setup.
 */
package com.fr.privilege.base;

import com.fr.log.FineLoggerFactory;

/**
 * 权限过滤器的注册: 过滤器本身由PrivilegeManager保存, 这里做它在服务器端的初始化
 */
public class PrivilegeFilterRegister {

    private PrivilegeFilterRegister() {
    }

    /**
     * 注册过滤器并做服务器端的初始化
     */
    public static void registPrivilegeFilter(PrivilegeFilter filter) {
        // A null filter is ignored; any Throwable from init4Server, errors included, is logged and
        // not rethrown, so a failing filter does not stop the caller.
        if (filter != null) {
            try {
                filter.init4Server();
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
