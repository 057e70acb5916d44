package com.fr.web.utils;

import com.fr.general.FArray;

/**
 * 由用户名查询用户的部门职位和角色
 */
public interface UserDetailInfo {

    /**
     * 用户的部门和职位
     *
     * @param username 用户名
     * @return 部门职位, 没有时为null
     */
    FArray getDepartmentAndPost(String username);

    /**
     * 用户的自定义角色
     *
     * @param username 用户名
     * @return 角色, 没有时为null
     */
    FArray getCustomRole(String username);
}
