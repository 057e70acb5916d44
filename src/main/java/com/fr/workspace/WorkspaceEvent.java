package com.fr.workspace;

import com.fr.event.Event;

/**
 * 工作空间事件
 *
 */
public enum  WorkspaceEvent implements Event<Workspace> {

    /**
     * 当指向的工作空间将要被切换时触发事件
     */
    BeforeSwitch,
    /**
     * 当指向的工作空间被切换后触发事件
     */
    AfterSwitch,

    /**
     * 丢失连接，无法刷新目录
     */
    LostConnect;
}
