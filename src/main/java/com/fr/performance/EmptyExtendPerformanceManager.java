/*
 * Do-nothing ExtendPerformanceManager kept as one shared instance; PerformanceManager registers it
 * by default, and bindSessionInfo ignores the session ID.
 */
package com.fr.performance;

public class EmptyExtendPerformanceManager implements ExtendPerformanceManager {
    private static EmptyExtendPerformanceManager ourInstance = new EmptyExtendPerformanceManager();

    public static EmptyExtendPerformanceManager getInstance() {
        return ourInstance;
    }

    private EmptyExtendPerformanceManager() {
    }

    @Override
    public void bindSessionInfo(String sessionID) {

    }
}
