package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.Nullable;

/**
 * 转发请求给指定集群节点
 * 转发后，处理请求的方式为：原本发出请求的集群节点通过http请求，将请求转给指定的目标节点。接收到的请求后，由目标节点进行响应
 */
public interface ClusterForwardProvider extends Mutable {
    /**
     * Plugin mark and API level for forwarding providers.
     */
    String MARK_STRING = "ClusterForwardProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 通过指定的key，确定指定机器ID
     * 
     * @param key 
     * @return 该key对应的机器节点
     */
    @Nullable
    String getTargetNodeID(String key);

    /**
     * 获取识别的key
     * 
     * @param servletRequest servletRequest
     * @return 识别请求的key
     */
    String getKey(HttpServletRequest servletRequest);

    /**
     * 是否接受这种请求
     * 
     * @param servletRequest servletRequest
     * @return 是否接收请求
     */
    boolean accept(HttpServletRequest servletRequest);
}
