package com.fr.stable;

import com.fr.stable.os.AbstractOperatingSystem;

/**
 * 操作系统
 *
 * @deprecated {@see com.fr.stable.os.OperatingSystem}
 */
@Deprecated
public class OperatingSystem {
    /**
     * Resolved once when the class is loaded; later calls all use the same instance.
     */
    private static final AbstractOperatingSystem myOS = com.fr.stable.os.OperatingSystem.getOperatingSystem();

    private OperatingSystem() {
    }

    /**
     * 是否是Windows系统
     *
     * @return 是则返回true
     * @deprecated {@see com.fr.stable.os.OperatingSystem.getType() == com.fr.stable.os.OperatingSystem.WINDOWS}
     */
    @Deprecated
    public static boolean isWindows() {
        // Compared by reference against the shared WINDOWS constant.
        return myOS.getType() == com.fr.stable.os.OperatingSystem.WINDOWS;
    }

    /**
     * 是否是Unix系统
     *
     * @return 是则返回true
     * @deprecated {@see myOS.isUnix()}
     */
    @Deprecated
    public static boolean isUnix() {
        return myOS.isUnix();
    }

    /**
     * 是否是MacOS系统
     *
     * @return 是则返回true
     * @deprecated {@see myOS.getType() == com.fr.stable.os.OperatingSystem.MACOS}
     */
    @Deprecated
    public static boolean isMacOS() {
        return myOS.getType() == com.fr.stable.os.OperatingSystem.MACOS;
    }

}
