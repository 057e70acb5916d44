package com.fr.workspace.engine.base;

/**
 * 一些常量
 */
public class WorkspaceEngineConstants {

    /**设计器和服务器之间的heartbeat lost三次就断开连接了*/
    public static final int HEARTBEAT_LOST_COUNT = 3;
}
