/*
 * Routes an HTTP request to a command handler chosen by its cmd parameter. Each dispatch first
 * asks the plugin extra-class manager for a receiver keyed by the op, cmd and pid parameters, and
 * a receiver found there wins. Otherwise the given array is scanned, and the first entry whose
 * command matches cmd, ignoring case, handles the request. If nothing matches, the method returns
 * without touching the response. The session path passes the session id on, while the no-session
 * path calls two-argument handlers.
 */
package com.fr.web.core;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StringUtils;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据cmd分派动作.
 */
public class WebActionsDispatcher {
	
	/**
	 * Name of the request parameter whose value is the third key of the plugin lookup.
	 */
	private static final String PLUGIN_ID = "pid";
	
	/**
	 * 分派需要Session Id的的动作
	 * @param req 请求
	 * @param res 响应
	 * @param sessionID 会话ID
	 * @param arrays 动作合集
	 */
	public static void dealForActionCMD (
			HttpServletRequest req, HttpServletResponse res, String sessionID, RequestCMDReceiver[] arrays)
			throws Exception {
	    // Passes a null default, so a request without cmd is dispatched with a null cmd.
	    dealForActionDefaultCmd(req, res, sessionID, arrays, null);
	}

	public static void dealForActionDefaultCmd(
	        HttpServletRequest req, HttpServletResponse res, String sessionID, RequestCMDReceiver[] arrays, String defaultCmd)
            throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // An empty or missing cmd falls back to defaultCmd; for example, no cmd with defaultCmd
        // "view" dispatches as "view".
        if (StringUtils.isEmpty(cmd)) {
            cmd = defaultCmd;
        }
        dealForActionCMD(req, res, sessionID, arrays, cmd);
    }
	
	/**
	 * 分派需要Session Id的的动作
	 * @param req 请求
	 * @param res 响应
	 * @param sessionID 会话ID
	 * @param arrays 动作合集
	 * @param cmd 指令
	 */
	public static void dealForActionCMD (
			HttpServletRequest req, HttpServletResponse res, String sessionID, RequestCMDReceiver[] arrays, String cmd)
			throws Exception {
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		String pid = WebUtils.getHTTPRequestParameter(req, PLUGIN_ID);
		ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
		RequestCMDReceiver receiver = null;
		// Without a plugin manager, the lookup goes straight to the array.
		if(manager != null){
			receiver = manager.getActionCMD(op, cmd, pid);
		}
		if(receiver != null){
			receiver.actionCMD(req, res, sessionID);
			return;
		}
		// Array order settles duplicates: the first match handles the request and later entries
		// with the same command are never called.
		for (RequestCMDReceiver receiver1 : arrays) {
			// A null cmd matches no entry, since equalsIgnoreCase returns false for null.
			if (receiver1.getCMD().equalsIgnoreCase(cmd)) {
				receiver1.actionCMD(req, res, sessionID);
				return;
			}
		}
	}
	
	/**
	 * 分派不需要Session Id的的动作
	 * @param req 请求
	 * @param res 响应
	 * @param arrays 动作合集
	 */
	public static void dealForActionNoSessionIDCMD (
			HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] arrays) throws Exception {
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		// Unlike the session path, there is no default here; cmd comes only from the request.
		String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
		String pid = WebUtils.getHTTPRequestParameter(req, PLUGIN_ID);
		ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
		RequestCMDReceiver receiver = null;
		if(manager != null){
			receiver = manager.getActionCMD(op, cmd, pid);
		}
		if(receiver != null){
			receiver.actionCMD(req, res);
			return;
		}
		for (ActionNoSessionCMD action : arrays) {
			if (action.getCMD().equalsIgnoreCase(cmd)) {
				action.actionCMD(req, res);
				return;
			}
		}
	}
}
