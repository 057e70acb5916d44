/*
 * Serializable pair of flags for a config cache, resident and padding (filling in progress);
 * isAvailable is true only when both are set.
 */
package com.fr.config.holder;

import java.io.Serializable;

/**
 * config缓存状态
 */
public class CacheStatus implements Serializable {

    private static final long serialVersionUID = -2672535901364603047L;

    private boolean resident;

    private boolean padding; // 填充中

    public boolean isResident() {
        return resident;
    }

    public void setResident(boolean resident) {
        this.resident = resident;
    }

    public boolean isPadding() {
        return padding;
    }

    public void setPadding(boolean padding) {
        this.padding = padding;
    }

    public boolean isAvailable() {
        return resident && padding;
    }
}
