package com.fr.base.operator.org;

import com.fr.workspace.base.WorkspaceAPI;

/**
 * Read-only organization queries: role groups, connection groups and permission checks by key.
 */
@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Organization_Operator")
public interface OrganizationOperator {

    /**
     * 获取组织Xml的角色组
     * @return 角色组
     */

    String[] getRoleGroup();

    /**
     * 获取组织Xml的连接组
     * @return 连接组
     */
    String[] getConnectionGroup();

    /**
     * 用户权限检查
     * @param key 权限id
     * @return 该权限是否勾选上
     */
    boolean canAccess(String key);
}
