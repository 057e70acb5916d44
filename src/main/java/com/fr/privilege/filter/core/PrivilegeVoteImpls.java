/*
 * Shared, stateless vote constants returned by privilege filters. Only SUCCESS permits the
 * request, and its action does nothing; each refusing vote passes the request and response to the
 * matching handler from PrivilegeHandlerFactory, which is fetched at the moment action runs.
 */
package com.fr.privilege.filter.core;

import com.fr.privilege.PrivilegeHandlerFactory;
import com.fr.privilege.base.PrivilegeVote;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeVoteImpls {

	/**
	 * 成功
	 */
	public static final PrivilegeVote SUCCESS = new PrivilegeVote() {
		
		@Override
		public String toString() {
			// Each vote's toString returns a fixed label naming it.
			return "VOTE:SUCCESS";
		}
		
		public boolean isPermitted() {
			return true;
		}

        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {}
    };

	/**
	 * 角色错误
	 */
	public static final PrivilegeVote MP_ROLE_ERROR = new PrivilegeVote() {

		@Override
		public String toString() {
			return "VOTE:MP_ROLE_ERROR";
		}

		public boolean isPermitted() {
			return false;
		}

		public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
			// This is the vote AuthorityControlFilter returns when no plugin processor supplies
			// one.
			PrivilegeHandlerFactory.getRoleErrorHandler().handler(req, res);
		}
	};

	/**
	 * 权限错误
	 */
	public static final PrivilegeVote MP_AUTH_ERROR = new PrivilegeVote() {

		@Override
		public String toString() {
			return "VOTE:MP_AUTH_ERROR";
		}

		public boolean isPermitted() {
			return false;
		}

		public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
			PrivilegeHandlerFactory.getAuthErrorHandler().handler(req, res);
		}
	};

	/**
	 * 权限超时
	 */
	public static final PrivilegeVote MP_AUTH_TIMEOUT = new PrivilegeVote() {

		@Override
		public String toString() {
			return "VOTE:MP_AUTH_TIMEOUT";
		}

		public boolean isPermitted() {
			return false;
		}

		public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
			PrivilegeHandlerFactory.getAuthTimeoutHandler().handler(req, res);
		}
	};
}
