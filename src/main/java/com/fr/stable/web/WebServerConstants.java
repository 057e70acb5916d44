package com.fr.stable.web;

/**
 * 该类型一些用于存放WebServer相关的常量
 */
public class WebServerConstants {
    /**
     * 服务器server 地址，对外应改成jndi配置
     */
    public static final String FINE_CONTEXT_PATH = "fineContextPath";
    /**
     * 服务器server 地址，对外应改成jndi配置
     */
    public static final String FINE_SERVLET_URL = "fineServletURL";
}
