package com.fr.stable.privilege;

/**
 * 权限（角色），由认证信息携带
 */
public interface AuthorityBridge {

    /**
     * @return 权限名，即角色名
     */
    String getName();
}
