package com.fr.intelli.systemInfo;

/**
 * Description:
 * system information contains memory and CPU utilization rate, for the smart system's construction.
 */
public class SystemInfoHelper {

    /**
     * Shared by all callers; setSystemInfoProvider replaces it globally and stores whatever is
     * passed, including null.
     */
    private static SystemInfoProvider systemInfoProvider = new SystemInfoDefault();

    public static void setSystemInfoProvider(SystemInfoProvider p) {
        systemInfoProvider = p;
    }

    public static SystemInfoProvider getSystemInfoProvider() {
        return systemInfoProvider;
    }
}
