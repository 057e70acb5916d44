/*
 * Re-exposes the build-derived constants of ProductConstantsBase as its own static fields and
 * forwards the environment-home lookups to it. It also keeps process-wide mutable state: the help
 * URL, the web application name and the web context path, written by static setters and read by
 * the getters. getWebAppName prefers a name set through setWebAppName and otherwise derives one
 * from the folder that holds the current workspace path.
 */
package com.fr.stable;

import com.fr.workspace.WorkContext;

import java.io.File;

public class ProductConstants {
    public static final String DEFAULT_APP_NAME = "FineReport";

    public static final String APP_NAME = ProductConstantsBase.APP_NAME;
    public static final String MAIN_VERSION = ProductConstantsBase.MAIN_VERSION;
    public static final String MINOR_VERSION = ProductConstantsBase.MINOR_VERSION;
    public static final String REVISION_VERSION = ProductConstantsBase.REVISION_VERSION;
    /**
     * Each version part is parsed and incremented by one before StableUtils.convertIntToABC, and
     * the three results are concatenated; a non-numeric part from ProductConstantsBase makes
     * Integer.parseInt throw during class initialization.
     */
    public static final String DESIGNER_VERSION = StableUtils.convertIntToABC(Integer.parseInt(MAIN_VERSION) + 1)
            + StableUtils.convertIntToABC(Integer.parseInt(MINOR_VERSION) + 1)
            + StableUtils.convertIntToABC(Integer.parseInt(REVISION_VERSION) + 1);

    public static final String BORN = ProductConstantsBase.BORN;
    public static final String COMPANY_NAME = ProductConstantsBase.COMPANY_NAME;
    public static final String COMPARE_TELEPHONE = "86-400-000-0000";
    public static final String SUPPORT_QQ = "http://wpa.b.qq.com/cgi/wpa.php?ln=1&key=YOUR_QQ_KEY";
    public static final String WEBSITE_URL = ProductConstantsBase.WEBSITE_URL;
    public static final String SUPPORT_EMAIL = ProductConstantsBase.SUPPORT_EMAIL;
    public static final String BUSINESS_EMAIL = ProductConstantsBase.BUSINESS_EMAIL;
    public static String HELP_URL = ProductConstantsBase.HELP_URL;
    public static final String REGISTER_URL = ProductConstantsBase.REGISTER_URL;

    // 记录用户所在环境中 , 当前使用的应用名称, 应用的Context ( ContextPath)
    public static String WEB_APP_NAME = null;
    private static String WEB_CONTEXT_NAME = null;

    public static final Branch BRANCH = ProductConstantsBase.BRANCH;

    public static final String VERSION = ProductConstantsBase.VERSION;
    public static final String LEVEL = ProductConstantsBase.LEVEL;
    // 产品名称
    public static final String PRODUCT_NAME = ProductConstantsBase.PRODUCT_NAME;

    public static final String RELEASE_VERSION = ProductConstantsBase.RELEASE_VERSION;
    public static final String HISTORY = ProductConstantsBase.HISTORY;

    private ProductConstants() {
    }

    /**
     * A null url is ignored. Otherwise both copies are updated, because HELP_URL here was copied
     * from the base field once at class initialization and would not follow later changes to it.
     */
    public static void setHelpUrl(String url) {
        if (url == null) {
            return;
        }

        HELP_URL = url;
        ProductConstantsBase.HELP_URL = url;
    }

    public static String getEnvHome() {
        return ProductConstantsBase.getEnvHome();
    }

    public static String getEnvHome(String version) {
        return ProductConstantsBase.getEnvHome(version);
    }

    public static String getLastVersionEnvHome() {
        return ProductConstantsBase.getLastVersionEnvHome();
    }

    // 获取当前使用的 应用的名称
    // eg: FineReport ; jtds_ds ; WebReport
    public static String getAppFolderName() {
        // For example a workspace path /srv/webapps/WebReport/WEB-INF has the parent
        // /srv/webapps/WebReport, giving WebReport; any ".war" in that folder name is removed.
        String absolutePath = WorkContext.getCurrent().getPath();
        String appFolderPath = new File(absolutePath).getParent();
        // getParent returns null when the path has no parent component, and that case yields an
        // empty name.
        if (appFolderPath == null) {
            return "";
        }
        return new File(appFolderPath).getName().replace(".war", "");
    }

    // 获取打包后的应用名称
    // 如果获取不到，取当前应用的名称
    public static String getWebAppName() {
        if (!StringUtils.isEmpty(WEB_APP_NAME)) {
            return WEB_APP_NAME;
        }
        String appFolderName = getAppFolderName();
        // When neither source gives a name, WEB_APP_NAME itself is returned, so the result may be
        // null or empty.
        return StringUtils.isEmpty(appFolderName) ? WEB_APP_NAME : appFolderName;
    }

    public static void setWebAppName(String appName) {
        WEB_APP_NAME = appName;
    }

    public static String getWebContextName() {
        return WEB_CONTEXT_NAME;
    }

    public static void setWebContextName(String webContextName) {
        WEB_CONTEXT_NAME = webContextName;
    }

}
