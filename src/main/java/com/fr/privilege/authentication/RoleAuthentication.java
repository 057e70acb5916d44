/*
 * Authentication that stands for a role: the role name serves as both user name and principal, and
 * the password is always empty.
 */
package com.fr.privilege.authentication;

import com.fr.general.GeneralUtils;

@SuppressWarnings("serial")
public class RoleAuthentication extends AbstractCommonAuthentication{
    
	private String roleName;
	
	public RoleAuthentication(String roleName) {
		super();
		this.roleName = roleName;
	}
    
    /** 密码 */
    public String getPassWord(){
        return "";
    }
    
    /** username */
    public String getUserName(){
    	return roleName;
    }

    public void setPrincipal(Object principal) {
        this.roleName = GeneralUtils.objectToString(principal);
    }

	
}
