package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLable;

/**
 * 认证提供者: 验证认证信息并赋予权限
 */
public interface AuthenticationProvider extends XMLable {

    /**
     * 验证认证信息, 通过后设置其认证状态和权限
     *
     * @param authentication 认证信息
     * @return 是否通过
     * @throws Exception 认证信息为空、用户不存在或密码错误等
     */
    boolean authenticate(Authentication authentication) throws Exception;

    /**
     * 列出所有的权限
     */
    Authority[] listAuthorities() throws Exception;

    /**
     * 是否提供详细的权限信息
     */
    boolean isDetailAuthority();

    /**
     * 类型, 见AbstractAuthenticationProvider的常量
     */
    int uType();

    /**
     * Redeclared so a provider can be copied through this interface type; implementations may
     * still refuse with CloneNotSupportedException.
     */
    Object clone() throws CloneNotSupportedException;
}
