package com.fr.startup;

import com.fr.event.Event;
import com.fr.event.Null;

/**
 * web 应用启动相关的事件
 */
public enum FineWebApplicationEvent implements Event<Null> {
    /**
     * 初始化完成
     */
    AFTER_RUN;
}
