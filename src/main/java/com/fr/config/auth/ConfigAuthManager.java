/*
 * Holds the process-wide ConfigAuthChecker in a static field: registerChecker swaps in any
 * non-null checker and ignores null, and reset restores the shared default instance.
 */
package com.fr.config.auth;

/**
 * 修改权限管理
 */
public class ConfigAuthManager {

    private static final ConfigAuthChecker DEFAULT = new DefaultConfigAuthChecker();

    private static ConfigAuthChecker CHECKER = DEFAULT;

    public static ConfigAuthChecker getChecker() {
        return CHECKER;
    }

    public static void registerChecker(ConfigAuthChecker checker) {
        if (checker != null) {
            CHECKER = checker;
        }
    }

    public static void reset(){
        CHECKER = DEFAULT;
    }


}
