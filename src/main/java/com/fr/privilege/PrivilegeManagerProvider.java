/*
 * Declares the contract for the global privilege settings. It covers the root manager's name,
 * password and profile fields, the authentication provider, the privilege filter with its type and
 * forward URL, and the XML hooks it extends from RemoteXMLFileManagerProvider. PrivilegeManager
 * implements it and hands it out from getProviderInstance, and the static helpers there call
 * through this type.
 */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

public interface PrivilegeManagerProvider extends RemoteXMLFileManagerProvider {
    /**
     * Holds this interface's fully qualified class name as a fixed string.
     */
    String KEY = PrivilegeManagerProvider.class.getName();

	/**
	 * DEMO版本下,提供快速登录
	 */
	boolean isDemoRootUser();

	/**
	 * @return 是否设置系统密码
	 */
	boolean hasSetFSSystemPW();

	/**
	 * @param hasPW 是否设置系统密码
	 */
	void setHasFSSystemPW(boolean hasPW);

    /**
     * 取得管理员的名
     */
    String getRootManagerName();


    /**
     * 设置管理员的名称
     */
    void setRootManagerName(String rootManagerName);


    /**
     * 取得管理员的密码
     */
    String getRootManagerPassword();


    /**
     * 设置管理员的密码
     */
    void setRootManagerPassword(String rootManagerPassword);


    /**
     * 取得进行认证的处理器
     */
    AuthenticationProvider getAuthenticationProvider();

    /**
     * 设置进行认证的处理器
     */
    void setAuthenticationProvider(AuthenticationProvider authenticator);

	/**
	 * 发现是没有权限的时候转向哪里
	 * @return 转向的那个页面
	 */
    String getForwardUrl();

    /**
     * 取得筛选器的控制器
     * @return 筛选器
     */
    PrivilegeFilter getPrivilegeFilter();
    
	/**
	 * Numeric companion to getPrivilegeFilter; the PrivilegeManager implementation reads it from
	 * PrivilegeConfig.
	 */
	int getPrivilegeFilterType();

    /**
     * 设置权限控制的筛选器
     */
    void setPrivilegeFilter(PrivilegeFilter privilegeFilter);

    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);
    
	public String fileName();

	/**
	 * Redeclared as public so that callers can clone through the interface; Object.clone itself is
	 * protected.
	 */
	Object clone() throws CloneNotSupportedException;

	public String getRootManagerRealname();

	public void setRootManagerRealname(String rootManagerRealname);

	public Date getRootManagerBirthday();

	public void setRootManagerBirthday(Date rootManagerBirthday);

	public boolean isRootManagerMale();

	public void setRootManagerMale(boolean rootManagerMale);

	public String getRootManagerMobile();

	public void setRootManagerMobile(String rootManagerMobile);

	public String getRootManagerWorkphone();

	public void setRootManagerWorkphone(String rootManagerWorkphone);

	public String getRootManagerEmail();

	public void setRootManagerEmail(String rootManagerEmail);
	
	/**
	 * Sets all six root-manager profile fields in one call; PrivilegeManager implements it by
	 * calling the six individual setters in order.
	 */
	public void setUserInfo(String rootManagerRealname,Date rootManagerBirthday,boolean rootManagerMale,
    String rootManagerMobile,String rootManagerWorkphone,String rootManagerEmail);

	/**
	 * Only the getter is part of the contract; setCustomPasswordValidatorProcessor exists on
	 * PrivilegeManager alone.
	 */
	public PasswordValidator getCustomPasswordValidatorProcessor();
}
