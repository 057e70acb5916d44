/*
 * Authenticates a user by opening a JNDI LDAP context that binds with the user's own name and
 * password. A successful bind counts as a valid login. The same context is then handed to
 * LDAPUtils.retrievalAuthority, which searches under searchBase for the user's roleAttribute
 * values and turns each into an Authority. The connection settings are plain fields that the
 * setters and readXML fill in and writeXML saves as attributes of a single LUSAttr element. The
 * settings must be in place before authenticate is called, because getLdapContext reads them on
 * every call.
 */
package com.fr.privilege.providers.ldap;

import com.fr.general.ComparatorUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * 基于Active Directory(Windows域控服务器)的授权认证类，通过JNDI访问LDAP服务
 */
public class LDAPAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 9074755359875747439L;
    private static final String SUN_CONNECTION_POOLING_PROPERTY = "com.sun.jndi.ldap.connect.pool";
    private static final String SUN_DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    /**
     * These strings are the standard JNDI values for Context.SECURITY_AUTHENTICATION, which the
     * authentication field supplies in getLdapContext.
     */
    public static final String AUTH_SIMPLE = "simple";
    public static final String AUTH_NONE = "none";
    public static final String AUTH_STRONG = "strong";
    /**
     * These strings are the standard JNDI values for Context.REFERRAL, which the referral field
     * supplies in getLdapContext.
     */
    public static final String REFERRAL_FOLLOW = "follow";
    public static final String REFERRAL_IGNORE = "ignore";
    public static final String REFERRAL_THROW = "throw";
    private String url = "ldap://ip:389";// 域控的IP地址
    private String searchBase = "";// 查找域，即域的根节点
    private String principalSuffix = "";// 域名的主体后缀
    private String systemUsername = null;// 域根Administrator
    private String systemPassword = null;// 域根Administrator密码

    /**
     * Sent as Context.SECURITY_AUTHENTICATION, but only when a password is present.
     */
    private String authentication = AUTH_SIMPLE;
    private String contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
    private String referral = REFERRAL_FOLLOW;
    /**
     * Pooling is requested only for binds made as systemUsername, and only when this flag is true.
     */
    private boolean usePool = true;
    private String roleAttribute = "memberOf"; // LDAP attribute to be
    // used as group name


    @Override
    public int uType() {
        return 1;
    }

    @Override
    public boolean authenticate(Authentication token) throws Exception {
        // Runs before the null check below, so it receives the token exactly as passed in.
        super.isRootManager(token);
        if (token == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_The_Authentication_Can_Not_Be_Null") + ".");
        }
        // A token that is already authenticated returns at once, with no LDAP round trip and no
        // change to its authorities.
        if (token.isAuthenticated()) {
            return true;
        }
        String user = token.getPrincipal().toString();
        LdapContext ldapContext;
        // Any failure while opening the context, including a blank URL or a blank password from
        // getLdapContext, is reported as the same invalid-user-or-password message.
        try {
            ldapContext = getLdapContext(user, token.getCredentials().toString());
        } catch (Exception e) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_Invalid_User_Or_Password") + ".");
        }
        //获取Authority的数组对象
        Authority[] authorities = LDAPUtils.retrievalAuthority(user, this, ldapContext);
        ldapContext.close();// 关闭连接
        // Reaching this point means the bind succeeded, so the token is marked authenticated even
        // if no roles were found.
        token.setAuthenticated(true);
        token.setAuthorities(authorities);
        return true;
    }

    public String getUrl() {
        return url;
    }


    @SuppressWarnings("unused")
    public void setUrl(String url) {
        this.url = url;
    }


    public String getPrincipalSuffix() {
        return principalSuffix;
    }

    public void setPrincipalSuffix(String suffix) {
        principalSuffix = suffix;
    }


    public String getAuthentication() {
        return authentication;
    }


    @SuppressWarnings("unused")
    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }


    public String getContextFactory() {
        return contextFactory;
    }


    @SuppressWarnings("unused")
    public void setContextFactory(String sunDefaultContextFactory) {
        contextFactory = sunDefaultContextFactory;
    }

    public String getSearchBase() {
        return searchBase;
    }


    @SuppressWarnings("unused")
    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getReferral() {
        return referral;
    }


    @SuppressWarnings("unused")
    public void setReferral(String referralSetting) {
        referral = referralSetting;
    }

    public String getSystemUsername() {
        return systemUsername;
    }


    @SuppressWarnings("unused")
    public void setSystemUsername(String systemUsername) {
        this.systemUsername = systemUsername;
    }

    public String getSystemPassword() {
        return systemPassword;
    }


    @SuppressWarnings("unused")
    public void setSystemPassword(String systemPassword) {
        this.systemPassword = systemPassword;
    }


    public boolean isUsePool() {
        return usePool;
    }

    @SuppressWarnings("unused")
    public void setUsePool(boolean usePool) {
        this.usePool = usePool;
    }

    public String getRoleAttribute() {
        return roleAttribute;
    }

    @SuppressWarnings("unused")
    public void setRoleAttribute(String roleAttribute) {
        this.roleAttribute = roleAttribute;
    }

    /**
     * 获取域控服务器的上下文环境
     *
     * @param user 用户名
     * @param pwd  密码
     * @return 上下文环境
     * @throws NamingException 连接失败
     */
    @SuppressWarnings("unchecked")
    private LdapContext getLdapContext(String user, String pwd) throws NamingException {

        if (StringUtils.isBlank(url)) {
            throw new IllegalStateException(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_The_Url_Must_Be_Specified") + ".");
        }
        // A fresh Properties object is built for each call, so any change to the fields takes
        // effect on the next login.
        Properties props = new Properties();
        //INITIAL_CONTEXT_FACTORY = 工厂对象
        props.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        // PROVIDER_URL 指定了服务器的主机名和端口号
        props.put(Context.PROVIDER_URL, url);
        // The comparison with systemUsername uses the name before the suffix is appended. With
        // systemUsername "admin", only the input "admin" turns pooling on, and "admin@x" does not.
        if (usePool
                && !StringUtils.isBlank(user)
                && ComparatorUtils.equals(user, systemUsername)) {
            props.put(SUN_CONNECTION_POOLING_PROPERTY, "true");
        }
        // Example: user "alice" with principalSuffix "@corp" binds as "alice@corp". A blank user
        // gets no suffix and no principal.
        if (!StringUtils.isBlank(user) && !StringUtils.isBlank(principalSuffix)) {
            // 以principalSuffix作为用户名的后缀 （例如：用户名@域名）
            user = user + principalSuffix;
        }
        // SECURITY_PRINCIPAL 指定了用户登陆身份，登陆成功则返回上下文对象，若失败则抛出异常
        if (!StringUtils.isBlank(user)) {
            props.put(Context.SECURITY_PRINCIPAL, user);
        }
        // The credentials, authentication mode and referral setting are set only on this branch. A
        // blank password never reaches InitialLdapContext and fails with IllegalStateException
        // instead.
        if (!StringUtils.isBlank(pwd)) {
            props.put(Context.SECURITY_CREDENTIALS, pwd);
            props.put(Context.SECURITY_AUTHENTICATION, authentication);
            props.put(Context.REFERRAL, referral);
            // Creating the context performs the bind, so wrong credentials surface here as a
            // NamingException.
            return new InitialLdapContext(props, null);
        } else {
            throw new IllegalStateException(InterProviderFactory.getProvider().getLocText("Privilege-The_Password_Cannot_Be_Blank") + ".");
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only a child element named LUSAttr is read. Any other tag leaves all fields unchanged.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("LUSAttr")) {
                String subvalue = null;
                // Each attribute overwrites its field only when present, so a missing attribute
                // keeps the current value, for example the default authentication "simple".
                if ((subvalue = reader.getAttrAsString("url", null)) != null) {
                    url = subvalue;
                }
                if ((subvalue = reader.getAttrAsString("searchBase", null)) != null) {
                    searchBase = subvalue;
                }
                if ((subvalue = reader.getAttrAsString("principalSuffix", null)) != null) {
                    principalSuffix = subvalue;
                }
                if ((subvalue = reader.getAttrAsString("systemUsername", null)) != null) {
                    systemUsername = subvalue;
                }
                if ((subvalue = reader.getAttrAsString("systemPassword", null)) != null) {
                    systemPassword = subvalue;
                }
                if ((subvalue = reader.getAttrAsString("authentication", null)) != null) {
                    authentication = subvalue;
                }
                if ((subvalue = reader.getAttrAsString("contextFactory", null)) != null) {
                    contextFactory = subvalue;
                }
                if ((subvalue = reader.getAttrAsString("referral", null)) != null) {
                    referral = subvalue;
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Blank values are left out, so after a round trip a field that was blank reads back as
        // whatever value the new instance already holds, for example authentication "simple"
        // rather than "".
        writer.startTAG("LUSAttr");
        if (StringUtils.isNotBlank(url)) {
            writer.attr("url", url);
        }
        if (StringUtils.isNotBlank(searchBase)) {
            writer.attr("searchBase", searchBase);
        }
        if (StringUtils.isNotBlank(principalSuffix)) {
            writer.attr("principalSuffix", principalSuffix);
        }
        if (StringUtils.isNotBlank(systemUsername)) {
            writer.attr("systemUsername", systemUsername);
        }
        if (StringUtils.isNotBlank(systemPassword)) {
            writer.attr("systemPassword", systemPassword);
        }
        if (StringUtils.isNotBlank(authentication)) {
            writer.attr("authentication", authentication);
        }
        if (StringUtils.isNotBlank(contextFactory)) {
            writer.attr("contextFactory", contextFactory);
        }
        if (StringUtils.isNotBlank(referral)) {
            writer.attr("referral", referral);
        }
        writer.end();
    }

}
