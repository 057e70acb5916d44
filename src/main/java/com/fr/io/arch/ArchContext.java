/*
 * Wraps one resource architecture and forwards start, stop and check calls to that architecture's
 * modification monitor, fetching the monitor again on each call.
 */
package com.fr.io.arch;

import com.fr.io.base.arch.ResourceArchitectureProvider;

public class ArchContext {

    private final ResourceArchitectureProvider ARCHITECTURE;

    public ArchContext(ResourceArchitectureProvider architecture) {
        ARCHITECTURE = architecture;
    }

    public void updateArchitecture() {
        getArchitecture().getMonitor().check();
    }

    public void startMonitor() {
        getArchitecture().getMonitor().start();
    }

    public void stopMonitor() {
        getArchitecture().getMonitor().stop();
    }

    public ResourceArchitectureProvider getArchitecture() {
        return ARCHITECTURE;
    }
}
