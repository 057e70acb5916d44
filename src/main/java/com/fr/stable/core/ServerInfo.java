package com.fr.stable.core;

/**
 * 内置应用服务器的信息。
 *
 */
public interface ServerInfo {

    /**
     * 获得此服务器所占的端口。
     * @return 端口
     */
    int getPort();

}
