/*
 * Singleton manager that gives every thread the shared EmptyPerformanceRecorder. It ignores reset,
 * per-thread enabling and session binding.
 */
package com.fr.performance.recorder;

import com.fr.stable.web.SessionProvider;

public class EmptyPerformanceRecorderManager implements PerformanceRecorderManager {

    private static final EmptyPerformanceRecorderManager INSTANCE = new EmptyPerformanceRecorderManager();

    private EmptyPerformanceRecorderManager() {

    }

    public static EmptyPerformanceRecorderManager getInstance() {
        return INSTANCE;
    }

    @Override
    public PerformanceRecorder getThreadPerformanceRecorder() {
        // The same recorder object is returned for every thread.
        return EmptyPerformanceRecorder.getInstance();
    }

    @Override
    public void reset() {
        //donothing
    }

    @Override
    public boolean isEnabled() {
        // Always reports enabled, because setThreadEnabled stores nothing that could turn this
        // off.
        return true;
    }

    @Override
    public void setThreadEnabled(boolean enable) {
        //donothing
    }

    public void bindSessionInfo(String sessionId) {
        //donothing
    }

    public void bindSessionInfo(SessionProvider sessionProvider) {
        // donothing
    }
}
