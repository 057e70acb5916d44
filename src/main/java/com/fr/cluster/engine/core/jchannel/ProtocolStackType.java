/*
 * Lists the cluster's protocol stacks, each with a default start port. From the constant name it
 * derives both the template file name and the channel name, which embeds the current cluster ID.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.cluster.engine.base.FineClusterConfig;

/**
 * 协议栈配置类型->(协议栈IP+启动端口)
 */
public enum ProtocolStackType {

    // 核心
    CORE(7800),

    // 远程方法调用
    @Deprecated
    RPC(7810),

    // 通道协议栈
    @Deprecated
    CHANNEL(7820),

    // 文件同步
    FILE_SYNC(7830),

    // 缓存
    GENERAL_CACHE(7840),

    // DB 缓存
    DB_CACHE(7850),

    // 集群成员
    MEMBER(7870);

    // 配置文件名后缀名称
    private static final String POST_FIX = ".xml";

    // 协议栈名称前缀
    private static final String CHANNEL_NAME_PREFIX = "(clusterID_";

    // 协议栈名称后缀
    private static final String CHANNEL_NAME_SUFFIX = ")";

    // 集群中该协议栈的（起始）通信端口
    private final int defaultStartPort;

    ProtocolStackType(int startPort) {
        this.defaultStartPort = startPort;
    }


    /**
     * 获取配置文件名, 类似{@code core.xml}.
     *
     * @return String path
     */
    public String getConfigPath() {
        // Example: FILE_SYNC gives file_sync.xml, which the factory joins under the transport
        // directory.
        return toString().toLowerCase() + POST_FIX;
    }

    public String getName() {
        return getChannelName();
    }

    // 结合值 类似{@code "CORE(clusterID_${clusterID})"}.
    private String getChannelName() {
        // Example: CORE with cluster ID X gives "CORE(clusterID_X)". The value follows config
        // changes because it is computed on each call.
        return toString() + CHANNEL_NAME_PREFIX + FineClusterConfig.getInstance().getClusterID() + CHANNEL_NAME_SUFFIX;
    }

    // 获取起始端口
    public int getDefaultStartPort() {
        return defaultStartPort;
    }
}
