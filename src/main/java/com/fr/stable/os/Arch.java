/*
 * Maps the JVM's os.arch property to a coarse architecture, computed once at class load and
 * returned from then on.
 */
package com.fr.stable.os;

import java.util.Locale;

/**
 * 处理器架构
 */
public enum Arch {
    /**
     * 32位x86
     */
    x86("x86"),
    /**
     * 64位x86
     */
    x86_64("x86_64"),
    /**
     * ARM（包括aarch64）
     */
    ARM("arm"),
    /**
     * 其他架构
     */
    OTHER("other");

    /**
     * Declared after the constants so they already exist when parse runs during static
     * initialization; later changes to os.arch are not seen.
     */
    private static final Arch CURRENT = parse(System.getProperty("os.arch"));

    private final String name;

    Arch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return 当前JVM运行的架构
     */
    public static Arch getArch() {
        return CURRENT;
    }

    static Arch parse(String osArch) {
        if (osArch == null) {
            return OTHER;
        }
        // Locale.ENGLISH keeps the lowercasing stable under locales such as Turkish; for example
        // "AArch64" becomes "aarch64" and maps to ARM, while "ppc64le" falls through to OTHER.
        String arch = osArch.toLowerCase(Locale.ENGLISH);
        if (arch.startsWith("arm") || arch.startsWith("aarch")) {
            return ARM;
        }
        if ("amd64".equals(arch) || "x86_64".equals(arch) || "x86-64".equals(arch) || "em64t".equals(arch)) {
            return x86_64;
        }
        if ("x86".equals(arch) || "i386".equals(arch) || "i486".equals(arch) || "i586".equals(arch) || "i686".equals(arch)) {
            return x86;
        }
        return OTHER;
    }
}
