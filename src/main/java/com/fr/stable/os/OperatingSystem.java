/*
 * Classifies the running OS from the os.name property once at class load, wrapping the result in
 * an anonymous AbstractOperatingSystem that the static helpers query.
 */
package com.fr.stable.os;

import java.util.Locale;

/**
 * 操作系统类型
 */
public enum OperatingSystem {
    WINDOWS("windows"),
    LINUX("linux"),
    MACOS("macos"),
    /**
     * 其他系统，例如其他Unix
     */
    OTHER("other");

    /**
     * Computed a single time, and the helper methods compare against this instance's type, so
     * altering os.name afterward has no effect.
     */
    private static final AbstractOperatingSystem CURRENT = detect(System.getProperty("os.name"));

    private final String name;

    OperatingSystem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return 当前运行的操作系统
     */
    public static AbstractOperatingSystem getOperatingSystem() {
        return CURRENT;
    }

    public static boolean isWindows() {
        return CURRENT.getType() == WINDOWS;
    }

    public static boolean isMacos() {
        return CURRENT.getType() == MACOS;
    }

    private static AbstractOperatingSystem detect(String osName) {
        // A null property becomes an empty string, which matches no branch and yields OTHER with
        // unix false.
        String name = osName == null ? "" : osName.toLowerCase(Locale.ENGLISH);
        final OperatingSystem type;
        final boolean unix;
        // Checks run in order, so "Mac OS X" lowercases to "mac os x" and becomes MACOS, while
        // "SunOS" reaches the last branch as OTHER with unix true.
        if (name.startsWith("windows")) {
            type = WINDOWS;
            unix = false;
        } else if (name.startsWith("mac") || name.startsWith("darwin")) {
            type = MACOS;
            unix = true;
        } else if (name.contains("linux")) {
            type = LINUX;
            unix = true;
        } else {
            type = OTHER;
            unix = name.contains("nix") || name.contains("nux") || name.contains("aix")
                    || name.contains("sunos") || name.contains("solaris") || name.contains("bsd") || name.contains("hp-ux");
        }
        return new AbstractOperatingSystem() {
            @Override
            public OperatingSystem getType() {
                return type;
            }

            @Override
            public boolean isUnix() {
                return unix;
            }
        };
    }
}
