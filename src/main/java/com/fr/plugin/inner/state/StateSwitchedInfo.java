/*
 * A mutable payload for InnerEventType.STATE_SWITCH that pairs the new SelfState with the reason
 * for switching to it.
 */
package com.fr.plugin.inner.state;

import java.io.Serializable;

public class StateSwitchedInfo implements Serializable {
    /**
     * 切换成的状态
     */
    private SelfState state;
    /**
     * 切换原因
     */
    private String SwitchedReason;

    /**
     * Neither argument is checked, so the state or the reason may be null.
     */
    public StateSwitchedInfo(SelfState state, String SwitchedReason){
        this.state = state;
        this.SwitchedReason = SwitchedReason;
    }

    public SelfState getState() {
        return state;
    }

    public void setState(SelfState state) {
        this.state = state;
    }

    public String getSwitchedReason() {
        return SwitchedReason;
    }

    public void setSwitchedReason(String switchedReason) {
        SwitchedReason = switchedReason;
    }

}
