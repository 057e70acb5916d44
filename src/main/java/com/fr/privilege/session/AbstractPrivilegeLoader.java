/*
 * Keeps a user name and an authority FArray set once in the constructor and hands them back
 * unchanged; subclasses such as BasePrivilegeLoader supply the remaining loader methods.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;

import java.io.Serializable;

public abstract class AbstractPrivilegeLoader implements PrivilegeLoader, Serializable{
	/**
	 * 子类自定提供判断规则的user名字
	 */
	private String username;
	private FArray authorites;
	
	public AbstractPrivilegeLoader(String username, FArray authorites){
		this.username = username;
		this.authorites = authorites;
	}

	@Override
	public FArray getAuthorities() {
		return authorites;
	}

	@Override
	public String getUserName() {
		return username;
	}

}
