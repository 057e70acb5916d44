/*
 * Picks the application name used for license compatibility. A war deployment, checked first, uses
 * the web app name. JBoss 7 uses the configured JBoss webapp name, and everything else uses the
 * app folder name.
 */
package com.fr.config;

import com.fr.stable.ProductConstants;
import com.fr.web.J2EEContainer;
import com.fr.workspace.WorkContext;

public class ServerConfigureUtils {

    public static String getLicCompatibleAppName() {
        if (WorkContext.getCurrent().isWarDeploy()) {
            return ProductConstants.getWebAppName();
        } else if (J2EEContainer.isJBoss7()) {
            return ServerPreferenceConfig.getInstance().getJbossWebappName();
        } else {
            return ProductConstants.getAppFolderName();
        }
    }
}
