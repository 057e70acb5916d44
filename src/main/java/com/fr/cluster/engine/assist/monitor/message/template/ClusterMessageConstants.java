package com.fr.cluster.engine.assist.monitor.message.template;

/**
 * The placeholder strings must match the keys the phone message templates expect, since they
 * become JSON keys paired with the argument values.
 */
public class ClusterMessageConstants {
    /**
     * Placeholder for REDIS_NODES_LEFT_REMINDER_ID.
     */
    public static final String SMS_PLACEHOLDER_IP_PORT = "#ip_port#";

    /**
     * Placeholder for STATE_SERVICE_CRASH_REMINDER_ID.
     */
    public static final String SMS_PLACEHOLDER_IP_NODE_NAME = "#node_name#";

    /**
     * Placeholder for CLUSTER_CRASH_REMINDER_ID.
     */
    public static final String SMS_PLACEHOLDER_IP_NODENAME = "#nodename#";

    /**
     * Placeholder for STATE_SERVICE_CRASH_REMINDER_ID.
     */
    public static final String SMS_PLACEHOLDER_IP_TYPE = "#type#";

    /**
     * Placeholder for CLUSTER_MEMBER_ERROR_REMINDER_ID.
     */
    public static final String SMS_PLACEHOLDER_NODE_NAME_1 = "#nodename1#";

    /**
     * Placeholder for CLUSTER_MEMBER_ERROR_REMINDER_ID.
     */
    public static final String SMS_PLACEHOLDER_NODE_NAME_2 = "#nodename2#";

    /**
     * Placeholder for CLUSTER_TIME_REMINDER_ID.
     */
    public static final String SMS_PLACEHOLDER_TIME_DIFFERENT = "#time_different#";
}
