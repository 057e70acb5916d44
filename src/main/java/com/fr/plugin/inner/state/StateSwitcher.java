/*
 * Exposes a plugin's state as an integer code together with the reason it switched.
 */
package com.fr.plugin.inner.state;

public interface StateSwitcher {

    void setSelfState(int selfState);
    void setSwitchedReason(String switchedReason);

    int getSelfState();
    String getSwitchedReason();
}
