/*
 * Shared string constants: request keys for credentials, tokens and ids, path segments under a
 * common controller prefix, a namespace, and names for response fields, an error code and jar
 * version keys.
 */
package com.fr.workspace.base;

public class WorkspaceConstants {
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    public static final String ID = "id";

    /**
     * The CONTROLLER_ values below are single path segments, each starting with a slash; how they
     * are joined with this prefix is left to their callers.
     */
    public static final String CONTROLLER_PREFIX = "/remote/design";
    public static final String CONTROLLER_TOKEN = "/token";
    public static final String CONTROLLER_VERSION = "/version";
    public static final String CONTROLLER_BRANCH = "/branch";
    public static final String CONTROLLER_SERVICE_LIST = "/service";
    public static final String VT = "/vt";
    public static final String CONTROLLER_RECORD = "/record";
    public static final String CONTROLLER_CHANNEL = "/channel";
    public static final String CONTROLLER_NETTY_PORT = "/netty";
    public static final String CONTROLLER_SOCKETIO_PORT = "/socketio";

    public static final String WS_NAMESPACE = "/workspace";
    public static final String WS_LOGRECORD = "remote log record";
    public static final String CONFIG_MODIFY = "config_modify";
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_ERROR_CODE = "errorCode";
    public static final String NOT_SUPPORT_VT = "11100016";

    public static final String DESIGNER_JAR_VERSION = "designerJarVersion";
    public static final String SERVER_JAR_VERSION = "serverJarVersion";

}
