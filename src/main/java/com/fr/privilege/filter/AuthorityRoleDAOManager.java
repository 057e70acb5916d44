/*
 * Static entry points for changing the role allocations held by an AuthorityControlFilter. The
 * edit methods are synchronized on this class, so add, remove and rename calls made through here
 * run one at a time, though calls made directly on the filter do not take this lock.
 * getAuthControlFilter returns the active filter or a new, unregistered one, and doEnd stores and
 * registers the edited filter, so edits are made between those two calls.
 */
package com.fr.privilege.filter;

import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;

import java.util.Iterator;

//需要存储的角色相关的信息都由此类统一操作

public class AuthorityRoleDAOManager {

	public static synchronized void addAuthorityRole(AuthorityControlFilter authControlFilter, Authority authority, Allocation allocation, boolean replace, boolean needNotify) throws Exception {
		// With replace false, an existing entry of that name is kept and the new allocation
		// ignored; with replace true, the entry is overwritten.
		if (!replace && authControlFilter.getAuthorityAllocation(authority.getName()) != null) {
			return; //有同名角色会被略过
		}
		authControlFilter.addAuthorityAllocation(new AuthorityAllocation(authority, allocation));
	}

	public static synchronized boolean removeAuthorityRole(AuthorityControlFilter authControlFilter, Authority authority, boolean needNotify) throws Exception {
		return authControlFilter.removeAuthorityAllocation(authority);
	}

	public static synchronized Allocation changeAuthorityRoleName(AuthorityControlFilter authControlFilter,String oldName, String newName, boolean needNotify) throws Exception {
		AuthorityAllocation aa = getAuthorityAllocation(authControlFilter,oldName);
		if (aa==null){
			return null;
		}
		// The old entry is removed first; adding with replace true then stores the same allocation
		// under the new name, even when that name was already taken.
		removeAuthorityRole(authControlFilter,new Authority(oldName), false);
		addAuthorityRole(authControlFilter,new Authority(newName), aa.getAllocation(), true, needNotify);
		return aa.getAllocation();
	}

	public static synchronized AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter authControlFilter,String authority) throws Exception {
		return authControlFilter.getAuthorityAllocation(authority);
	}

	public static synchronized Iterator authorityAllocationIterator(AuthorityControlFilter authControlFilter) throws Exception{
		return authControlFilter.authorityAllocationIterator();
	}

	/**
	 * 获取当前的权限控制Filter, 不存在时根据参数决定是否新建.
	 * @param needCreateAuthControlFilter 不存在时是否新建
	 * @return 权限控制Filter, 可能为null
	 */
	public static AuthorityControlFilter getAuthControlFilter(boolean needCreateAuthControlFilter){
		PrivilegeFilter auth = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
		if (!(auth instanceof AuthorityControlFilter)) {
			// A newly created filter is neither stored nor registered here; it becomes active only
			// after doEnd.
			auth = needCreateAuthControlFilter ? new AuthorityControlFilter() : null;
		}
		return (AuthorityControlFilter)auth;
	}

	/**
	 * 保存并注册权限控制Filter.
	 */
	public static void doEnd(AuthorityControlFilter authControlFilter) throws Exception {
		PrivilegeManager.getProviderInstance().setPrivilegeFilter(authControlFilter);
		PrivilegeFilterRegister.registPrivilegeFilter(authControlFilter);
	}

}
