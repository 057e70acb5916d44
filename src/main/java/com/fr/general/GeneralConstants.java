package com.fr.general;

/**
 * 主环境常量
 */
public class GeneralConstants {

    /**
     * 换行符
     */
    public static final String SIGN_NEW_LINE = "\n";

    /**
     * DOCKER环境中
     */
    public static final String SIGN_DOCKER = "DOCKER";
}
