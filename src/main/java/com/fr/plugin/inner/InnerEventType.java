/*
 * Holds the shared event that is fired when a plugin's self state switches.
 */
package com.fr.plugin.inner;

import com.fr.plugin.inner.state.StateSwitchedInfo;

public interface InnerEventType {
    InnerEvent<StateSwitchedInfo> STATE_SWITCH = new InnerEvent<>();
}
