/*
 * Message strings for health records; DefaultHealthClinic records INIT_HEALTH_INFO for each
 * detector it registers.
 */
package com.fr.health.assist;

public class ModuleHealthConstant {
    /**
     *  默认健康信息
     */
    public static final String DEFAULT_HEALTH_INFO = "all right";

    public static final String INIT_HEALTH_INFO = "module Initializing";

    public static final String STANDALONE_STATE_SERVICE = "standalone";

    public static final String RPC_ERROR_INFO = "rpc failed, target node : ";
}
