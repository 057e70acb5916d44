/*
 * Reads product attributes from a properties resource whose path comes from
 * BuildContext.getBuildFilePath, using a built-in default for any key that is missing or empty,
 * and derives version and history strings from them. It also resolves per-version environment
 * folders under the user's home directory, creating them on demand.
 */
package com.fr.stable;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

public class ProductConstantsBase {
    public static final String DEFAULT_APP_NAME = "FineReport";
    private static final String OLD_VERSION_8_0 = "80";
    private static final int TEN_MB = 10 * 1024;

    /**
     * Static fields initialize in textual order, so PROP is still null at this first call and the
     * resource is read; the later PROP = null initializer then clears it, and the BRANCH lookup
     * reads the resource again.
     */
    public static final String APP_NAME = loadAttribute("APP_NAME", DEFAULT_APP_NAME);

    public static final String MAIN_VERSION = loadAttribute("Main_Version", "10");

    public static final String MINOR_VERSION = loadAttribute("Minor_Version", "0");

    public static final String REVISION_VERSION = loadAttribute("Revision_Version", "0");

    public static final String BORN = loadAttribute("BORN", "2001");

    public static final String COMPANY_NAME = loadAttribute("COMPANY_NAME", "Example Corp");

    public static final String COMPARE_TELEPHONE = "86-400-000-0000";
    public static final String SUPPORT_QQ = "http://wpa.b.qq.com/cgi/wpa.php?ln=1&key=YOUR_QQ_KEY";

    public static final String WEBSITE_URL = loadAttribute("WEBSITE_URL", "http://www.vendor.example");

    public static final String SUPPORT_EMAIL = loadAttribute("SUPPORT_EMAIL", "support@vendor.example");

    public static final String BUSINESS_EMAIL = loadAttribute("BUSINESS_EMAIL", "business@vendor.example");

    public static String HELP_URL = loadAttribute("HELP_URL", "http://help.vendor.example");

    public static final String REGISTER_URL = loadAttribute("REGISTER_URL", "http://help.vendor.example/help/resources/regist.html");


    // 内置属性文件
    private static Properties PROP = null;

    public static final Branch BRANCH = Branch.parse(loadAttribute("BRANCH", "stable"),
            loadAttribute("RELEASE", ""));

    public static final String VERSION = CommonUtils.join(new String[]{MAIN_VERSION, MINOR_VERSION}, ".");

    public static final String LEVEL = loadAttribute("Api-Level", "10");

    // 产品名称
    public static final String PRODUCT_NAME = CommonUtils.join(new String[]{APP_NAME, " ", VERSION});

    public static final String RELEASE_VERSION = CommonUtils.join(new String[]{MAIN_VERSION, ".", MINOR_VERSION, ".", REVISION_VERSION});
    /**
     * The year part is the current calendar year plus two, computed when the class is initialized.
     */
    public static final String HISTORY = BORN + "-" + (Calendar.getInstance().get(Calendar.YEAR) + 2);

    private ProductConstantsBase() {
    }

    /**
     * Any exception while loading, including the one thrown when the resource stream is null, is
     * swallowed, leaving PROP empty so that every key falls back to its default.
     */
    private static String loadAttribute(String key, String defaultValue) {
        if (PROP == null) {
            PROP = new Properties();
            try {
                PROP.load(ProductConstantsBase.class.getResourceAsStream(BuildContext.getBuildFilePath()));
            } catch (Exception e) {
            }
        }
        String rv = PROP.getProperty(key);
        if (StringUtils.isEmpty(rv)) {
            rv = defaultValue;
        }

        return rv;
    }


    public static String getEnvHome() {
        return getEnvHome(MAIN_VERSION + MINOR_VERSION);
    }

    public static String getEnvHome(String version) {
        return getEnvHome(version, true);
    }

    /**
     * The folder name is a dot, APP_NAME and the version, so APP_NAME "App" with version "100"
     * gives ".App100". When user.home is unset the userHome property is tried. The folder is
     * created only when isMkDir is true and it does not exist yet.
     */
    private static String getEnvHome(String version, boolean isMkDir) {
        String path = System.getProperty("user.home");
        if (path == null) {
            path = System.getProperty("userHome");
        }

        File fex = new File(path + File.separator + '.' + APP_NAME + version);
        if (isMkDir && !fex.exists()) {
            CommonUtils.mkdirs(fex);
        }

        return fex.getAbsolutePath();
    }

    public static String getLastVersionEnvHome() {
        // Looks up the older version's folder without creating it, so the returned path may not
        // exist.
        return getEnvHome(OLD_VERSION_8_0, false);
    }
}
