package com.fr.privilege.providers.ldap;

import com.fr.log.FineLoggerFactory;
import com.fr.privilege.Authority;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * LDAP工具类，提供关闭上下文和获取用户权限的方法
 */
public class LDAPUtils {
    private LDAPUtils() {
    }

    /**
     * 关闭上下文连接
     *
     * @param ldapContext 上下文
     */
    public static void closeContext(LdapContext ldapContext) {
        try {
            if (ldapContext != null)
                ldapContext.close();
        } catch (NamingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    /**
     * 获取用户权限集合，完成后关闭上下文
     *
     * @param username 用户名
     * @param provider LDAP认证配置
     * @param ldapCtx  上下文
     * @return 权限数组
     */
    public static Authority[] retrievalAuthority(String username, LDAPAuthenticationProvider provider, LdapContext ldapCtx) {
        Authority[] authorities = null;
        List<Object> roleNames = new ArrayList<Object>();
        String searchBase = provider.getSearchBase();
        String roleAttribute = provider.getRoleAttribute();
        String defaultRoleAttribute = "memberOf";
        if (StringUtils.isBlank(roleAttribute)) {
            roleAttribute = defaultRoleAttribute;
        }
        if (ldapCtx != null) {
            if (!StringUtils.isBlank(username) && !StringUtils.isBlank(provider.getPrincipalSuffix())) {
                // 以principalSuffix作为用户名的后缀 （例如：用户名@域名）
                username = username + provider.getPrincipalSuffix();
            }
            //SearchControls类在继承类DirContext中搜索操作使用控件
            SearchControls searchCtrls = new SearchControls();
            //控制着搜索的范围
            searchCtrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // SetReturningAttributes方法指定一个String类型的数组给SearchControls对象
            searchCtrls.setReturningAttributes(new String[]{roleAttribute});
            String searchFilter = "(&(objectClass=user)(userPrincipalName="
                    + escapeFilterValue(username) + "))";
            try {
                // 接收两个参数，一个是开始搜索的节点，一个是搜索过滤器，匹配的对象作为搜索结果
                // 返回NamingEnumeration，其中每一个都是SearchResult
                NamingEnumeration<SearchResult> answer = ldapCtx.search(searchBase,
                        searchFilter, searchCtrls);
                // 判定对象是否存在
                if (answer != null && answer.hasMoreElements()) {
                    final SearchResult sr = answer.nextElement();
                    Attributes attrs = sr.getAttributes();
                    if (attrs == null)
                        return null;
                    NamingEnumeration<?> ae = attrs.getAll();
                    while (ae.hasMoreElements()) {
                        Attribute attr = (Attribute) ae.nextElement();
                        if (attr.getID().equals(roleAttribute)) {
                            NamingEnumeration<?> e = attr.getAll();
                            while (e.hasMoreElements()) {
                                String groupName = (String) e.nextElement();
                                String nt = groupName.split(",")[0];
                                roleNames.add(nt.substring(3));
                            }
                        }
                    }
                }
                authorities = new Authority[roleNames.size()];
                for (int i = 0; i < authorities.length; i++) {
                    authorities[i] = new Authority(roleNames.get(i).toString());
                }
            } catch (NamingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                LDAPUtils.closeContext(ldapCtx);// 关闭连接
            }
        }
        return authorities;
    }

    /**
     * 转义LDAP过滤器中的特殊字符
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\u0000':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
