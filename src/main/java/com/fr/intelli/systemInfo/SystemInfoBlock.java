/*
 * Plain value holder for one snapshot of memory sizes and utilization rates. Only used has a
 * getter; the other values are read out only through toString.
 */
package com.fr.intelli.systemInfo;

/**
 * Description:
 * One snapshot of memory figures (bytes) and memory and cpu utilization rates (0 to 1, -1 when not
 * measured).
 */
public class SystemInfoBlock {

    private long max;

    private long capacity;

    private long used;

    private double memoryRate;

    private double cpuRate;

    public void setMax(long max) {
        this.max = max;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public void setMemoryRate(double memoryRate) {
        this.memoryRate = memoryRate;
    }

    public void setCpuRate(double cpuRate) {
        this.cpuRate = cpuRate;
    }

    @Override
    public String toString() {
        // Prints every field on one line, in declaration order.
        return "SystemInfoBlock{max=" + max + ", capacity=" + capacity + ", used=" + used
                + ", memoryRate=" + memoryRate + ", cpuRate=" + cpuRate + '}';
    }
}
