package com.fr.base.j2v8;

import com.eclipsesource.v8.V8;
import com.fr.log.FineLoggerFactory;

public class J2V8Utils {

    /**
     * This is computed once at class load, and it creates and releases a throwaway runtime to do
     * so.
     */
    public static final boolean SUPPORT_J2V8 = isSupportJ2v8();

    private static boolean isSupportJ2v8() {
        // The class check comes first, so the runtime probe is skipped when the library is absent.
        return findJ2V8Class() && checkJ2V8Runtime();
    }

    private static boolean findJ2V8Class() {
        try {
            Class.forName("com.eclipsesource.v8.V8");
            // v8 class exist
            return true;
        } catch (ClassNotFoundException e) {
            // v8 class is not found
            FineLoggerFactory.getLogger().warn("J2V8 class is not found.");
            return false;
        }
    }

    private static boolean checkJ2V8Runtime() {
        // if v8 native runtime can be loaded, it is supported,
        // or else, it will throw UnsatisfiedLinkError
        V8 v8 = null;
        // Throwable is caught because a native load failure is an Error, such as
        // UnsatisfiedLinkError, not an Exception.
        try {
            v8 = V8.createV8Runtime();
            return true;
        } catch (Throwable e) {
            // v8 runtime is not supported in current environment
            FineLoggerFactory.getLogger().warn("J2V8 runtime is not supported.");
            return false;
        } finally {
            // release test v8 runtime
            if (v8 != null) {
                try {
                    // The probe runtime is released so it is not left behind after the check.
                    v8.release(true);
                } catch (Throwable e1) {
                    FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
                }
            }
        }
    }
}
