package com.fr.cluster.engine.member.beat;

/**
 *
 *  心跳保活相关用到的常量
 *
 *
 */
public class NodeBeatConstants {

    /**
     * 集群节点心跳，数据结构为Key-Value，存于Redis
     */
    public static final String NODE_BEAT_TABLE = "node_beat_table";

    /**
     * 集群节点相关参数
     */
    public static final String NODE_BEAT_PARA_TABLE = "node_beat_para_table";

    /**
     * 集群节点异常剔除专用
     */
    public static final String NODE_BEAT_TABLE_ALIAS = "node_beat_table_alias";
}
