/*
 * Exposes the process-wide privilege settings through a lazily created singleton. Each of its
 * instance getters and setters forwards to PrivilegeConfig.getInstance(), so the manager holds no
 * configuration state of its own. The static helpers work on a request or on an authentication
 * object. checkIsRoot compares a request's user name with the configured root name, and
 * logout2SessionInfo resets login cookies before ending the session. The two role helpers turn a
 * Calculator's evaluated authentication, or an Authentication, into an array of role names, and
 * they return an empty array rather than null on their failure paths.
 */
package com.fr.privilege;

import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implements PrivilegeManagerProvider by delegation. The XML and file hooks are empty, fileName
 * gives null and readXMLFile gives false, while every setting is read from and written to
 * PrivilegeConfig.
 */
public class PrivilegeManager implements Serializable, FCloneable, PrivilegeManagerProvider {
    public final static String XML_TAG = "PrivilegeManager";

    //默认的权限管理员名称
	public static final String DEFAULTADMINNAME = "admin";
    //默认的权限管理员密码
	public static final String DEFAULTADMINPASSWORD = "123456";
	//超级权限组名
    public static final String ROOT_ROLE = "root";
    //系统中ID
    public static final long SYSADMINID = -999;
    
    /**
     * The single shared provider. It is volatile so that the double-checked creation in
     * getProviderInstance publishes a fully built object to other threads.
     */
    private volatile static PrivilegeManagerProvider privilegeManager = null;

    /**
     * 返回一个权限管理的控制器
     */
    public static PrivilegeManager getInstance() {
    	// The cast holds because this field is assigned only in getProviderInstance, and only with
    	// a new PrivilegeManager.
    	return (PrivilegeManager)getProviderInstance();
    }
    
    public static PrivilegeManagerProvider getProviderInstance() {
    	// The first check skips locking once the instance exists. The second check, inside the
    	// lock, stops two threads that both saw null from each creating an instance.
    	if (privilegeManager == null) {
			synchronized (PrivilegeManager.class) {
				if (privilegeManager == null) {
					privilegeManager = new PrivilegeManager();
				}
			}
		}
    	return privilegeManager;
    }

    /**
     * Like the other accessors here, this reads the PrivilegeConfig singleton, so a value set
     * through one PrivilegeManager or its clone is seen by all of them.
     */
    public PasswordValidator getCustomPasswordValidatorProcessor() {
		return PrivilegeConfig.getInstance().getCustomPasswordValidatorProcessor();
	}

	public void setCustomPasswordValidatorProcessor(PasswordValidator customPasswordValidatorProcessor) {
		PrivilegeConfig.getInstance().setCustomPasswordValidatorProcessor(customPasswordValidatorProcessor);
	}

	/**
	 * DEMO版本下,提供快速登录
	 */
	public boolean isDemoRootUser(){
		return PrivilegeConfig.getInstance().isDemoRootUser();
	}

	/**
	 * @return 是否设置系统密码
	 */
	public boolean hasSetFSSystemPW(){
		return PrivilegeConfig.getInstance().hasSetFSSystemPW();
	}
	
	/**
	 * @param hasPW 是否设置系统密码
	 */
	public void setHasFSSystemPW(boolean hasPW){
		PrivilegeConfig.getInstance().setHasFSSystemPW(hasPW);
	}


    /**
     * 取得管理员的名
     */
    public String getRootManagerName() {
    	return PrivilegeConfig.getInstance().getRootManagerName();
    }

    /**
     * 设置管理员的名称
     */
    public void setRootManagerName(String rootManagerName) {
    	PrivilegeConfig.getInstance().setRootManagerName(rootManagerName);
    }

    /**
     * 取得管理员的密码
     */
    public String getRootManagerPassword() {
    	return PrivilegeConfig.getInstance().getRootManagerPassword();
    }


    /**
     * 设置管理员的密码
     */
    public void setRootManagerPassword(String rootManagerPassword) {
    	PrivilegeConfig.getInstance().setRootManagerPassword(rootManagerPassword);
    }


    /**
     * 取得进行认证的处理器
     */
    public AuthenticationProvider getAuthenticationProvider() {
    	return PrivilegeConfig.getInstance().getAuthenticationProvider();
    }

    /**
     * 设置进行认证的处理器
     */
    public void setAuthenticationProvider(AuthenticationProvider authenticator){
    	PrivilegeConfig.getInstance().setAuthenticationProvider(authenticator);
    }

	/**
	 * 发现是没有权限的时候转向哪里
	 * @return 转向的那个页面
	 */
    public String getForwardUrl() {
        return PrivilegeConfig.getInstance().getForwardUrl();
    }

    /**
     * 取得筛选器的控制器
     * @return 筛选器
     */
    public PrivilegeFilter getPrivilegeFilter() {
    	return PrivilegeConfig.getInstance().getPrivilegeFilter();
    }
    
	/**
	 * Returned unchanged from PrivilegeConfig; how it relates to getPrivilegeFilter is decided
	 * there, not here.
	 */
	public int getPrivilegeFilterType() {
		return PrivilegeConfig.getInstance().getPrivilegeFilterType();
	}

    /**
     * 设置权限控制的筛选器
     */
    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter){
    	PrivilegeConfig.getInstance().setPrivilegeFilter(privilegeFilter);
    }

    /**
     * No-op; this object reads and writes no XML, and the remaining file hooks below likewise do
     * nothing or return null/false.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

	@Override
	public String fileName() {
		return null;
	}

	@Override
	public boolean readXMLFile() {
		return false;
	}

	@Override
	public void readFromInputStream(InputStream in) throws Exception {
	}
	
	public void broadcastNodeChange() {
	}

	/**
	 * A plain field-by-field Object clone. The clone shares all settings with the original because
	 * both forward to the same PrivilegeConfig.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

	public String getRootManagerRealname() {
		return PrivilegeConfig.getInstance().getRootManagerRealname();
	}

	public void setRootManagerRealname(String rootManagerRealname) {
		PrivilegeConfig.getInstance().setRootManagerRealname(rootManagerRealname);
	}

	public Date getRootManagerBirthday() {
		return PrivilegeConfig.getInstance().getRootManagerBirthday();
	}

	public void setRootManagerBirthday(Date rootManagerBirthday) {
		PrivilegeConfig.getInstance().setRootManagerBirthday(rootManagerBirthday);
	}

	public boolean isRootManagerMale() {
		return PrivilegeConfig.getInstance().isRootManagerMale();
	}

	public void setRootManagerMale(boolean rootManagerMale) {
		PrivilegeConfig.getInstance().setRootManagerMale(rootManagerMale);
	}

	public String getRootManagerMobile() {
		return PrivilegeConfig.getInstance().getRootManagerMobile();
	}

	public void setRootManagerMobile(String rootManagerMobile) {
		PrivilegeConfig.getInstance().setRootManagerMobile(rootManagerMobile);
	}

	public String getRootManagerWorkphone() {
		return PrivilegeConfig.getInstance().getRootManagerWorkphone();
	}

	public void setRootManagerWorkphone(String rootManagerWorkphone) {
		PrivilegeConfig.getInstance().setRootManagerWorkphone(rootManagerWorkphone);
	}

	public String getRootManagerEmail() {
		return PrivilegeConfig.getInstance().getRootManagerEmail();
	}

	public void setRootManagerEmail(String rootManagerEmail) {
		PrivilegeConfig.getInstance().setRootManagerEmail(rootManagerEmail);
	}
	
	/**
	 * Calls the six profile setters in this order. One call therefore makes six separate
	 * PrivilegeConfig writes rather than one combined update.
	 */
	public void setUserInfo(String rootManagerRealname,Date rootManagerBirthday,boolean rootManagerMale,
    String rootManagerMobile,String rootManagerWorkphone,String rootManagerEmail){
 		setRootManagerRealname(rootManagerRealname);
	 	setRootManagerBirthday(rootManagerBirthday);
 		setRootManagerMale(rootManagerMale);
 		setRootManagerMobile(rootManagerMobile);
 		setRootManagerWorkphone(rootManagerWorkphone);
 		setRootManagerEmail(rootManagerEmail);
	}
    
	/**
	 * Returns true only when the request parameter fine_username is non-empty and
	 * ComparatorUtils.equals matches it to the configured root manager name; the response argument
	 * is not used. Example: fine_username=admin with root name admin gives true, while a missing
	 * or empty parameter gives false before the name is compared.
	 */
	public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res){
		PrivilegeManagerProvider provider = PrivilegeManager.getProviderInstance();
		String username = NetworkHelper.getHTTPRequestParameter(req, "fine_username");
		if(StringUtils.isEmpty(username))
			return false;
		return ComparatorUtils.equals(username, provider.getRootManagerName());
    }
	
	public static void logout2SessionInfo(HttpSession session, HttpServletResponse res) {
		// With no session, nothing happens: no cookies are added and no logout is recorded.
		if(session == null){
			return;
		}
		Cookie cookie = new Cookie("isAutoLogin", "false");//是否记住登录密码
		// isDefaultUser becomes "true" only while both the root name and the root password still
		// equal the literals held by DEFAULTADMINNAME and DEFAULTADMINPASSWORD; any change to
		// either one makes it "false".
		Cookie defaultUserCookie = new Cookie("isDefaultUser", ComparatorUtils.equals(getProviderInstance().getRootManagerName(), "admin") && ComparatorUtils.equals(getProviderInstance().getRootManagerPassword(), "123456") ? "true" : "false");//是否是默认的admin用户
		res.addCookie(defaultUserCookie);
		res.addCookie(cookie);
		// Sends FRPassword with an empty value. Max age -1 makes it a non-persistent cookie that
		// the browser drops when it closes, and FRUsername below is handled the same way.
		Cookie newCookie = new Cookie("FRPassword", "");
		newCookie.setMaxAge(-1);
		res.addCookie(newCookie);
		Cookie UnewCookie = new Cookie("FRUsername", "");
		UnewCookie.setMaxAge(-1);
		res.addCookie(UnewCookie);
		// All four cookies are queued on the response before the session's privilege information
		// is cleared.
		PrivilegeInfoSessionMananger.logout(session);
	}
	
	/**
	 * A null calculator, a null or non-Authentication result from evalAuth, and any exception
	 * (including the failed cast, which is swallowed) all yield the empty array. A String result
	 * is first wrapped as a RoleAuthentication, so its roles come from that class's getRole.
	 */
	public static String[] getRoleFromCalculator(Calculator cal) {
        Authentication au = null;
        if(cal == null){
        	return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        try{
	        Object obj = cal.evalAuth();
	        if(obj instanceof String){
	        	au = new RoleAuthentication((String)obj);
	        }else{
	        	au = (Authentication) obj;
	        }
		
        }catch(Exception e){
        	//ignore
        }
		if(au == null){
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		
        return au.getRole();
	}
	
	
	/*
	 * RoleAuthentication的用户名以&&分隔多个角色;
	 * 其他认证通过后取各权限名作为角色,root组除外
	 * */
	public static String[] getRoleFromAuthentication(Authentication au) {
		// For a RoleAuthentication the user name is split on "&&": "sales&&hr" gives [sales, hr].
		// String.split drops trailing empty parts, so "sales&&" gives [sales], while "&&hr" gives
		// ["", hr].
		List<String> roles = new ArrayList<String>();
		AuthenticationProvider ap = getProviderInstance().getAuthenticationProvider();
        try{
	        if(au instanceof RoleAuthentication){
	        	roles.addAll(Arrays.asList(((RoleAuthentication)au).getUserName().split("&&")));
	        }else if(ap.authenticate(au)){
				AuthorityBridge[] auths = au.getAuthorities();
				for(int i = 0; i < auths.length; i++){
					String r = auths[i].getName();
					if(!ComparatorUtils.equals(PrivilegeManager.ROOT_ROLE, r)){
						roles.add(r);
					}
				}
			}
        }catch(Exception e){
        	// Any exception is logged, for example a null provider in the non-RoleAuthentication
        	// branch. The roles gathered up to that point are still returned, possibly none.
        	FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return roles.toArray(new String[roles.size()]);
	}
}
