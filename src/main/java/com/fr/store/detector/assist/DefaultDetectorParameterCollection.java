/*
 * A plain mutable holder for detector parameters: an on/off flag, a system name and a config map.
 * No setter checks its input.
 */
package com.fr.store.detector.assist;

import java.util.HashMap;
import java.util.Map;

/**
 * 探测参数的默认实现
 */
public class DefaultDetectorParameterCollection implements DetectorParameterCollection {

    private boolean open;

    private String system;

    /**
     * Starts as an empty HashMap, so getConfig gives a map rather than null until setConfig
     * replaces it. Both accessors pass the map by reference.
     */
    private Map<String, Object> config = new HashMap<String, Object>();

    public DefaultDetectorParameterCollection() {

    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String getSystem() {
        return system;
    }

    @Override
    public void setSystem(String system) {
        this.system = system;
    }

    @Override
    public Map<String, Object> getConfig() {
        return config;
    }

    @Override
    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
