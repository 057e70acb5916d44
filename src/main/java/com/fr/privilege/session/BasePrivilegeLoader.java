/*
 * A basic privilege loader: logout hands the session and response to
 * PrivilegeManager.logout2SessionInfo, and getDepartmentAndPost gives null, so its callers must
 * handle a missing result.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;
import com.fr.privilege.PrivilegeManager;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BasePrivilegeLoader extends AbstractPrivilegeLoader {
	public BasePrivilegeLoader(String username, FArray array) {
		super(username, array);
	}

	@Override
	public void logout(HttpSession session, HttpServletResponse response) {
		PrivilegeManager.logout2SessionInfo(session, response);
	}

	@Override
	public FArray getDepartmentAndPost() {
		return null;
	}

}
