package com.fr.jvm.assist;

import com.fr.log.FineLoggerFactory;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Finds the JDK attach API (com.sun.tools.attach.VirtualMachine) so that an agent can be attached
 * to this JVM at run time. On JDK 9+ the class comes from the jdk.attach module; on JDK 8 it is
 * loaded from the JDK's lib/tools.jar. When neither is present (a plain JRE), virtualMachineClass
 * stays null and attaching is not available.
 */
public class FineAssist {

    private static final String VIRTUAL_MACHINE = "com.sun.tools.attach.VirtualMachine";

    /**
     * The attach API's VirtualMachine class, or null when this runtime has none.
     */
    public static volatile Class<?> virtualMachineClass = null;

    private static volatile boolean initialized = false;

    private FineAssist() {
    }

    /**
     * Looks the class up once; later calls return at once.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        // Set before the lookup, so a failed lookup is not retried on later calls.
        initialized = true;
        virtualMachineClass = findVirtualMachineClass();
        if (virtualMachineClass == null) {
            FineLoggerFactory.getLogger().debug("No attach API in this runtime, runtime agent attachment is unavailable.");
        }
    }

    private static Class<?> findVirtualMachineClass() {
        try {
            // Throwable is caught because a missing class may show as an Error such as
            // NoClassDefFoundError rather than an exception.
            return Class.forName(VIRTUAL_MACHINE);
        } catch (Throwable ignore) {
            // JDK 8 keeps the attach API in tools.jar
        }
        String javaHome = System.getProperty("java.home");
        if (javaHome == null) {
            return null;
        }
        // On JDK 8 java.home usually points at the jre directory inside the JDK, so tools.jar sits
        // one level up; the second path covers java.home set to the JDK itself.
        File[] candidates = new File[]{
                new File(javaHome, "../lib/tools.jar"),
                new File(javaHome, "lib/tools.jar")
        };
        for (File toolsJar : candidates) {
            if (!toolsJar.isFile()) {
                continue;
            }
            try {
                // With a null parent only the bootstrap loader is asked before tools.jar. The
                // loader is never closed, as the returned class needs it.
                URLClassLoader loader = new URLClassLoader(new URL[]{toolsJar.toURI().toURL()}, null);
                // false means the class is loaded but not initialised until first use.
                return Class.forName(VIRTUAL_MACHINE, false, loader);
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().debug(e.getMessage(), e);
            }
        }
        return null;
    }
}
