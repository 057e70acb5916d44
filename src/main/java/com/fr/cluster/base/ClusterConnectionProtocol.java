/*
 * Lists the protocols a cluster connection may use and parses text into one of them: "udp" matches
 * UDP regardless of case, while an unmatched string like "http" falls back to TCP.
 */
package com.fr.cluster.base;

import com.fr.stable.StringUtils;

/**
 * 集群连接协议.
 *
 */
public enum ClusterConnectionProtocol {
    UDP, TCP, TCP_NIO;


    /**
     * 解析字符串到枚举值.
     *
     * @param str
     *         字符串
     *
     * @return 集群连接协议
     */
    public static ClusterConnectionProtocol parse(String str) {
        ClusterConnectionProtocol[] values = values();
        for (ClusterConnectionProtocol protocol : values) {
            if (StringUtils.equalsIgnoreCase(protocol.toString(), str)) {
                return protocol;
            }
        }
        return TCP;
    }
}
