package com.fr.intelli.systemInfo;

/**
 * Default provider based on the JVM runtime memory; the cpu rate is not measured and reported as -1.
 */
public class SystemInfoDefault implements SystemInfoProvider {
    
    @Override
    public SystemInfoBlock getSystemInfoBlock() {
        Runtime runtime = Runtime.getRuntime();
        SystemInfoBlock systemInfoBlock = new SystemInfoBlock();
        systemInfoBlock.setMax(runtime.maxMemory());
        systemInfoBlock.setCapacity(runtime.totalMemory());
        systemInfoBlock.setUsed(runtime.totalMemory() - runtime.freeMemory());
        // Rate is relative to the maximum heap, not the currently committed heap: 256 MB used of a
        // 1024 MB max gives 0.25.
        systemInfoBlock.setMemoryRate(systemInfoBlock.getUsed() * 1.0 / runtime.maxMemory());
        // -1 marks the cpu rate as not measured.
        systemInfoBlock.setCpuRate(-1);
        return systemInfoBlock;
    }
}
