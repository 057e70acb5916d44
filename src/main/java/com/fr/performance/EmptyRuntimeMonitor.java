/*
 * Placeholder IRuntimeMonitor with one shared instance, which PerformanceManager installs until a
 * real monitor is registered. Every count, memory and checkpoint call returns without effect, so
 * callers can report figures without checking whether monitoring is on.
 */
package com.fr.performance;

import com.fr.performance.info.EmptyInfoFactory;
import com.fr.performance.info.IRuntimeInfo;
import com.fr.performance.status.ReportStatus;

public class EmptyRuntimeMonitor implements IRuntimeMonitor {
    private static EmptyRuntimeMonitor ourInstance = new EmptyRuntimeMonitor();

    public static EmptyRuntimeMonitor getInstance() {
        return ourInstance;
    }

    private EmptyRuntimeMonitor() {
    }

    @Override
    public void checkAddBoxCeCount(int count) {

    }

    @Override
    public void checkAddUnitCount(int unitCount, int dimensionCount) {

    }

    @Override
    public void addUnitCount(int count) {

    }

    @Override
    public void addMemoryAndCheck(long nowMemory) {

    }

    @Override
    public IRuntimeInfo getCurrentRuntimeInfo() {
        // Hands out an empty runtime info from the empty factory rather than null.
        return EmptyInfoFactory.getInstance().createRuntimeInfo();
    }

    @Override
    public void checkPoint() {

    }

    @Override
    public void checkAddBeCount(int count) {

    }

    @Override
    public void setCurrentSessionStatus(ReportStatus reportStatus) {

    }

    @Override
    public ReportStatus getCurrentSessionStatus() {
        // Always null, since setCurrentSessionStatus stores nothing; callers must handle a null
        // status.
        return null;
    }
}
