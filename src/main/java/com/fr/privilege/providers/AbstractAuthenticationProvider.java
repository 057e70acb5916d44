/*
 * Base for authentication providers. It fixes the integer type codes that subclasses return from
 * uType, and by default lists no authorities and reports no detail authority. isRootManager
 * compares the principal and credentials, as strings, with the root name and password from the
 * privilege manager provider. On a match it marks the authentication as authenticated and root,
 * with the single authority "root", and otherwise leaves it untouched. Subclasses call it first
 * and then apply their own rules.
 */
package com.fr.privilege.providers;

import com.fr.general.ComparatorUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;

/**
 * 权限信息
 *
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider {

    private static final long serialVersionUID = 8764588648703810380L;

    /**
     * 没有类型
     */
    public static final int NO_TYPE = -1;
    /**
     * 数据库类型
     */
    public static final int DAO_TYPE = 0;
    /**
     * LDAP类型
     */
    public static final int LDAP_TYPE = 1;
    /**
     * HTTP类型
     */
    public static final int HTTP_TYPE = 2;
    /**
     * 用户类型
     */
    public static final int USER_TYPE = 3;

    @Override
    public Authority[] listAuthorities() throws Exception {
        return new Authority[0];
    }

    /**
     * Throws on a null authentication before reading any field. It never sets authenticated to
     * false, so a failed match keeps whatever state the authentication already had.
     */
    public void isRootManager(Authentication authentication) throws Exception {

        if (authentication == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_The_Authentication_Can_Not_Be_Null") + ".");
        }

        // 超级管理员判断
        PrivilegeManagerProvider privilegeManagerProvider = PrivilegeManager.getProviderInstance();
        // Null principal or credentials are kept as null rather than turned into text, and the
        // comparison below receives them as null.
        String principalStr = authentication.getPrincipal() == null ? null : (authentication.getPrincipal().toString());
        String credentials = authentication.getCredentials() == null ? null : authentication.getCredentials().toString();
        if (ComparatorUtils.equals(principalStr, privilegeManagerProvider.getRootManagerName()) && ComparatorUtils.equals(credentials, privilegeManagerProvider.getRootManagerPassword())) {
            authentication.setAuthenticated(true);
            // Replaces any authorities already set, so a root login carries only "root".
            authentication.setAuthorities(new Authority[]{new Authority("root")});
            authentication.setRoot(true);
        }
    }

    @Override
    public boolean isDetailAuthority() {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
