/*
 * Loads shared startup resources. When a ServletContext singleton is present and the names are
 * still unset, it also fills in the product's web app name and web context name from the servlet
 * context path.
 */
package com.fr.startup.activators;

import com.fr.general.Inter;
import com.fr.license.function.VT4FR;
import com.fr.module.Activator;
import com.fr.stable.BuildContext;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;

import javax.servlet.ServletContext;

public class PreLoadActivator extends Activator {

    @Override
    public void start() {
        try {
            // 设置编译相关的属性
            BuildContext.setBuildFilePath("/com/fr/stable/build.properties");
            Inter.getInstance();
            StableXMLUtils.load();
            checkWebAppName();
            checkWebContextName();
        } catch (RuntimeException e) {
            // Runtime failures are rethrown unchanged, after the finally block has run.
            throw e;
        } finally {
            // Runs whether or not the steps above fail.
            VT4FR.values();
        }
    }

    @Override
    public void stop() {

    }

    private void checkWebAppName() {
        ServletContext servletContext = findSingleton(ServletContext.class);
        if (servletContext != null && ProductConstants.WEB_APP_NAME == null) {
            String webContext = servletContext.getContextPath();
            // An empty context path, as for an app deployed at the root, leaves the web app name
            // unset. A path such as /demo gives demo.
            if (StringUtils.isNotEmpty(webContext)) {
                if (webContext.startsWith("/")) {
                    webContext = webContext.substring(1);
                }
                ProductConstants.setWebAppName(webContext);
            }
        }

    }

    private void checkWebContextName() {
        ServletContext servletContext = findSingleton(ServletContext.class);
        if (servletContext != null && ProductConstants.getWebContextName() == null) {
            String webContext = servletContext.getContextPath();
            // Unlike the web app name, an empty path is accepted here, so a root deployment sets
            // the context name to an empty string.
            if (null != webContext) {
                if (webContext.startsWith("/")) {
                    webContext = webContext.substring(1);
                }
                ProductConstants.setWebContextName(webContext);
            }
        }
    }
}
