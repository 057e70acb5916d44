/*
 * Event type with a String payload and a single EDIT constant for remote configuration edits.
 */
package com.fr.config;

import com.fr.event.Event;

public enum RemoteConfigEvent implements Event<String> {
    /**
     * 编辑远程配置
     */
    EDIT
}
