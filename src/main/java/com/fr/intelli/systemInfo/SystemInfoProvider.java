package com.fr.intelli.systemInfo;

/**
 * Description:
 * To obtain system resource site architecture information
 */
public interface SystemInfoProvider {

    /**
     * Builds a fresh snapshot of memory and cpu figures on each call.
     */
    SystemInfoBlock getSystemInfoBlock();
}
