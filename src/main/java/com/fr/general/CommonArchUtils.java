/*
 * Chooses the bundled native agent library matching the current operating system, CPU architecture
 * and JVM vendor, and extracts it to a temp file via CommonIOUtils.createTmpFile. The resource
 * name is the agent name plus an architecture suffix plus a platform library extension.
 */
package com.fr.general;

import com.fr.jvm.assist.FineAssist;
import com.fr.stable.os.AbstractOperatingSystem;
import com.fr.stable.os.Arch;
import com.fr.stable.os.OperatingSystem;

/**
 * Tool for three arch, x86/x86_64/arm
 */
public class CommonArchUtils {
    private static final AbstractOperatingSystem os = OperatingSystem.getOperatingSystem();
    private static final String VENDOR = System.getProperty("java.vm.vendor");

    /**
     * For example agent "a" on 64-bit Windows resolves to /com/fr/jvm/assist/a_x86_64 with .dll;
     * on Linux ARM it gets the _x86_64_arm suffix, macOS uses no suffix, and unrecognised systems
     * fall back to the 64-bit .so name.
     */
    public static String findAgentPath(String agent) throws Exception {
        String path;
        String file;
        String prefix = "/com/fr/jvm/assist/";
        Arch arch = Arch.getArch();
        if (os.getType() == OperatingSystem.LINUX) {
            // IBM JVMs on Linux have their own builds, and for them only x86 versus every other
            // architecture is distinguished.
            if (isIBMJvm()) {
                if (arch == Arch.x86) {
                    path = prefix + agent + "_x86_ibm";
                } else {
                    path = prefix + agent + "_x86_64_ibm";
                }
            } else {
                if (arch == Arch.ARM) {
                    path = prefix + agent + "_x86_64_arm";
                } else if (arch == Arch.x86) {
                    path = prefix + agent + "_x86";
                } else {
                    path = prefix + agent + "_x86_64";
                }
            }
            file = ".so";
        } else if (os.getType() == OperatingSystem.MACOS) {
            path = prefix + agent;
            file = ".dylib";
        } else if (os.getType() == OperatingSystem.WINDOWS) {
            if (arch == Arch.x86) {
                path = prefix + agent + "_x86";
            } else {
                path = prefix + agent + "_x86_64";
            }
            file = ".dll";
        } else {
            path = prefix + agent + "_x86_64";
            file = ".so";
        }
        return CommonIOUtils.createTmpFile(FineAssist.class, path, file);
    }

    private static boolean isIBMJvm() {
        // VENDOR is read once at class load from the java.vm.vendor system property.
        return VENDOR.contains("IBM");
    }
}
