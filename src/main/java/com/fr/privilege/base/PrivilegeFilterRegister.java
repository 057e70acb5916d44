package com.fr.privilege.base;

import com.fr.log.FineLoggerFactory;

/**
 * 当前生效的权限过滤器
 */
public class PrivilegeFilterRegister {

    private static volatile PrivilegeFilter currentFilter;

    private PrivilegeFilterRegister() {
    }

    /**
     * 注册过滤器并做服务器端的初始化, 之后由它过滤请求
     */
    public static void registPrivilegeFilter(PrivilegeFilter filter) {
        if (filter != null) {
            try {
                filter.init4Server();
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        currentFilter = filter;
    }

    /**
     * 当前注册的过滤器, 可能为null
     */
    public static PrivilegeFilter getPrivilegeFilter() {
        return currentFilter;
    }
}
