/*
 * Detects the running JDK once, during class initialization, from the java.specification.version
 * system property, and lets callers compare it against the two supported constants.
 */
package com.fr.compatible;

public enum Version {
    JDK8(8),
    JDK11(11),
    ;

    private int version;

    private static Version systemVersion = initVersion();

    Version(int version) {
        this.version = version;
    }

    public static boolean matchVersion(Version version) {
        return systemVersion == version;
    }

    public static Version currVersion() {
        return systemVersion;
    }

    private static Version initVersion() {
        double jdkVersion = Double.parseDouble(System.getProperty("java.specification.version"));
        return select(jdkVersion);
    }

    private static Version select(double version) {
        // Any parsed value up to 8 maps to JDK8 and anything higher maps to JDK11. For example,
        // "1.8" parses to 1.8 and selects JDK8, while "17" selects JDK11.
        if (version <= 8) {
            return JDK8;
        }
        return JDK11;
    }

    public double getVersion() {
        return version;
    }
}
