/*
 * Persists privilege settings as Conf holders, each created with a key, a default and this class's
 * namespace: the root manager account and profile, the authentication provider, the forward URL,
 * the front-end filter and an optional password validator. Callers reach it through a lazily
 * fetched singleton from ConfigContext. The root password is stored after
 * CodeUtils.passwordEncode, and on read it passes through the custom validator's encodePassword
 * when one is set. Getters substitute fallbacks where a holder may hold null, such as
 * NoAuthenticationProvider for the provider and -1 for the filter type.
 */
package com.fr.privilege;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.CodeUtils;

import java.util.Date;

/**
 * 权限通用配置
 */
public class PrivilegeConfig extends Configuration {
    public static final String XML_TAG = "PrivilegeManager";  //Xml标签
    public static final String DEFAULTADMINNAME = "admin";  //默认管理员账号
    public static final String DEFAULTADMINPASSWORD = "123456";  //默认管理员密码
    public static final String CONNECTOR = "&&";  //连接符
    public static final long SYSADMINID = -999;

    /**
     * Null until the first getInstance call; volatile, so a reference stored by one thread is seen
     * by others.
     */
    private static volatile PrivilegeConfig privilegeConfig = null;  //权限配置私有静态全局变量

    //表明系统管理超级用户是否设置过
    private Conf<Boolean> hasSetFSSystemManager = Holders.simple(
            "hasSetFSSystemManager", false, this.getNameSpace());

    public static final String ROOT_ROLE = "root";  //超级角色——————ROOT

    //系统管理超级用户用户名
    private Conf<String> rootManagerName = Holders.simple("rootManagerName", DEFAULTADMINNAME, this.getNameSpace());

    //系统管理超级用户密码
    private Conf<String> rootManagerPassword = Holders.simple("rootManagerPassword", DEFAULTADMINPASSWORD, this.getNameSpace());
    //系统管理超级用户真实姓名
    private Conf<String> rootManagerRealname = Holders.simple("rootManagerRealname", "", this.getNameSpace());
    //系统管理超级用户生日
    private Conf<Date> rootManagerBirthday = Holders.simple("rootManagerBirthday", new Date(), this.getNameSpace());
    //系统管理超级用户性别
    private Conf<Boolean> rootManagerMale = Holders.simple("rootManagerMale", false, this.getNameSpace());
    //系统管理超级用户手机号
    private Conf<String> rootManagerMobile = Holders.simple("rootManagerMobile", "", this.getNameSpace());
    //系统管理超级用户工作电话
    private Conf<String> rootManagerWorkphone = Holders.simple("rootManagerWorkphone", "", this.getNameSpace());
    //系统管理超级用户邮箱
    private Conf<String> rootManagerEmail = Holders.simple("rootManagerEmail", "", this.getNameSpace());

    //身份验证处理器
    private Conf<AuthenticationProvider> authenticationProvider = XmlHolders.obj(
            "authenticationProvider", new NoAuthenticationProvider(), AuthenticationProvider.class, this.getNameSpace());

    /**
     * The default contains the placeholder ${servletURL}; getForwardUrl returns the text as stored
     * without replacing it.
     */
    private Conf<String> forwardUrl = Holders.simple("forwardUrl", "${servletURL}?op=fr_platform", this.getNameSpace());

    //前端用户过滤器
    private Conf<PrivilegeFilter> privilegeFilter = XmlHolders.obj(
            "privilegeFilter", null, PrivilegeFilter.class, this.getNameSpace());
    //自定义的密码验证及加密处理器
    private Conf<PasswordValidator> passwordValidator = XmlHolders.obj(
            "passwordValidator", null, PasswordValidator.class, this.getNameSpace());

    /**
     * 权限配置单例
     *
     * @return 唯一的权限配置
     */
    public static PrivilegeConfig getInstance() {
        // The check and the assignment are not locked, so concurrent first calls may each fetch
        // the instance from ConfigContext before one reference is kept.
        if (privilegeConfig == null) {
            privilegeConfig = ConfigContext.getConfigInstance(PrivilegeConfig.class);
        }
        return privilegeConfig;
    }

    /**
     * Null unless a validator was set, since the holder's default is null; getRootManagerPassword
     * checks for that null.
     */
    public PasswordValidator getCustomPasswordValidatorProcessor() {
        return passwordValidator.get();
    }

    public void setCustomPasswordValidatorProcessor(PasswordValidator val) {
        this.passwordValidator.set(val);
    }

    /**
     * 判断当前是否是demo的超级用户
     *
     * @return 若是demo的超级用户返回true，否则返回false
     */
    public boolean isDemoRootUser() {
        // Compares the raw stored values, not the output of getRootManagerPassword; true on a
        // fresh configuration, where both holders still hold their default constants.
        return ComparatorUtils.equals(rootManagerName.get(), DEFAULTADMINNAME) &&
                ComparatorUtils.equals(rootManagerPassword.get(), DEFAULTADMINPASSWORD);
    }

    /**
     * 是否设置过系统超级用户
     *
     * @return 设置过返回true, 否则返回false
     */
    public boolean hasSetFSSystemPW() {
        // Unboxes the holder's Boolean, which defaults to false.
        return hasSetFSSystemManager.get();
    }

    /**
     * 设置超级用户设置标志
     *
     * @param has 有设置为true, 没有设置为false
     */
    public void setHasFSSystemPW(boolean has) {
        this.hasSetFSSystemManager.set(has);
    }


    /**
     * 获取被授权用户的用户名
     *
     * @return 授权用户的用户名
     */
    public String getRootManagerName() {
        return rootManagerName.get();
    }

    /**
     * 设置超级用户的用户名
     *
     * @param admin 系统管理员用户名
     */
    public void setRootManagerName(String admin) {
        this.rootManagerName.set(admin);
    }

    /**
     * 获取被授权用户的密码
     *
     * @return 经过加密后的字符串
     */
    public String getRootManagerPassword() {
        // With a custom validator set, its encodePassword is applied to the stored value, which
        // setRootManagerPassword has already run through CodeUtils.passwordEncode; without one the
        // stored value is returned unchanged.
        if (this.passwordValidator.get() != null) {
            return this.passwordValidator.get().encodePassword(rootManagerPassword.get());
        } else {
            return this.rootManagerPassword.get();
        }
    }

    /**
     * 设置被授权用户的密码
     *
     * @param password 需要设置的密码
     */
    public void setRootManagerPassword(String password) {
        // Takes the plain password and stores only its CodeUtils.passwordEncode form.
        this.rootManagerPassword.set(CodeUtils.passwordEncode(password));
    }

    /**
     * 获取身份验证提供商
     *
     * @return 身份验证提供商
     */
    public AuthenticationProvider getAuthenticationProvider() {

        // The holder can be set to null through setAuthenticationProvider; in that case a new
        // NoAuthenticationProvider is created on each call rather than stored.
        return authenticationProvider.get() != null ? authenticationProvider.get() : new NoAuthenticationProvider();
    }

    /**
     * 设置身份验证提供商
     *
     * @param authenticationProvider 身份验证提供商
     */
    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider.set(authenticationProvider);
    }

    /**
     * 获取转发路径
     *
     * @return 转发路径
     */
    public String getForwardUrl() {
        return forwardUrl.get();
    }

    public PrivilegeFilter getPrivilegeFilter() {
        return this.privilegeFilter.get();
    }

    public int getPrivilegeFilterType() {
        // -1 means no filter is configured; otherwise the filter's own getID value is returned.
        return this.privilegeFilter.get() == null ? -1 : this.privilegeFilter.get().getID();
    }

    /**
     * 设置过滤器
     */
    public void setPrivilegeFilter(PrivilegeFilter filter) {
        // Passing null clears the filter, after which getPrivilegeFilter returns null and
        // getPrivilegeFilterType returns -1.
        this.privilegeFilter.set(filter);
    }


    public String fileName() {
        return "privilege.xml";

    }

    /**
     * Widens clone to public and delegates entirely to Configuration's implementation.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getRootManagerRealname() {
        return rootManagerRealname.get();
    }

    public void setRootManagerRealname(String rootManagerRealname) {
        this.rootManagerRealname.set(rootManagerRealname);
    }

    public Date getRootManagerBirthday() {
        return rootManagerBirthday.get();
    }

    public void setRootManagerBirthday(Date rootManagerBirthday) {
        this.rootManagerBirthday.set(rootManagerBirthday);
    }

    public boolean isRootManagerMale() {
        return rootManagerMale.get();
    }

    public void setRootManagerMale(boolean rootManagerMale) {
        this.rootManagerMale.set(rootManagerMale);
    }

    public String getRootManagerMobile() {
        return rootManagerMobile.get();
    }

    public void setRootManagerMobile(String rootManagerMobile) {
        this.rootManagerMobile.set(rootManagerMobile);
    }

    public String getRootManagerWorkphone() {
        return rootManagerWorkphone.get();
    }

    public void setRootManagerWorkphone(String rootManagerWorkphone) {
        this.rootManagerWorkphone.set(rootManagerWorkphone);
    }

    public String getRootManagerEmail() {
        return rootManagerEmail.get();
    }

    public void setRootManagerEmail(String rootManagerEmail) {
        this.rootManagerEmail.set(rootManagerEmail);
    }

    /**
     * Every holder above is created with this value, the simple class name, as its namespace;
     * field initializers call it during construction, so it must not read instance state.
     */
    @Override
    public String getNameSpace() {
        return PrivilegeConfig.class.getSimpleName();
    }
}
