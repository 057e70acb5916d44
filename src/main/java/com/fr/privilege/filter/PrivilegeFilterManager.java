/*
 * Holds static state shared by the privilege filters and, when the class loads, registers a
 * servlet listener that cancels the shared timer once the servlet stops.
 */
package com.fr.privilege.filter;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.HashMap;
import java.util.Timer;

/**
 * 权限Filter相关的共享状态, 服务停止时取消计时器
 *
 */
public class PrivilegeFilterManager {

    /** 远程预览 */
    public static HashMap remoteWebPreview = new HashMap();

    public static Timer PRIVILEGE_FILTER_TIMER= null;

	static {
		ServletContext.addServletContextListener(new ServletContextAdapter(){

			public void onServletStop() {
				// Any failure during cancelling is logged and swallowed, so the stop sequence
				// carries on.
				try{
					if(PRIVILEGE_FILTER_TIMER!=null){
						 PRIVILEGE_FILTER_TIMER.cancel();
					}
				}catch(Throwable t){
					FineLoggerFactory.getLogger().error("cancel timer-4 failed");
				}
			}

		});
    }
}
