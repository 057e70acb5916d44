package com.fr.state;

import com.fr.base.ServerConfig;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;

/**
 * 服务器状态变量
 * Values the server works out at run time, read by name: "fineContextPath" (the web context, empty
 * for a root deployment) and "fineServletURL" (the context path and the servlet name). Any other
 * name reads as null.
 */
public class SateVariableManager {

    private SateVariableManager() {

    }

    /**
     * @param name 变量名
     * @return 变量值，没有时为 null
     */
    public static String get(String name) {
        if ("fineContextPath".equals(name)) {
            return contextPath();
        }
        if ("fineServletURL".equals(name)) {
            // For a root deployment contextPath() is empty, so this yields "/" followed by the
            // servlet name.
            return contextPath() + "/" + ServerConfig.getInstance().getServletName();
        }
        return null;
    }

    private static String contextPath() {
        String webContext = ProductConstants.getWebContextName();
        // The "/" is added only when a context name exists, so a root deployment gives an empty
        // path rather than "/".
        return StringUtils.isEmpty(webContext) ? StringUtils.EMPTY : "/" + webContext;
    }
}
