/*
 * Picks the application name for licence matching: the web app name for WAR deployments, the
 * configured JBoss web app name on JBoss 7, and otherwise the app folder name.
 */
package com.fr.base.regist;

import com.fr.config.ServerPreferenceConfig;
import com.fr.stable.ProductConstants;
import com.fr.web.J2EEContainer;
import com.fr.workspace.WorkContext;

public class LicenseInfoUtils {
    @Deprecated
    public static String getLicCompatibleAppName() {
        if (WorkContext.getCurrent().isWarDeploy()) {
            return ProductConstants.getWebAppName();
        }
        if (J2EEContainer.isJBoss7()) {
            return ServerPreferenceConfig.getInstance().getJbossWebappName();
        }
        return ProductConstants.getAppFolderName();
    }

}
