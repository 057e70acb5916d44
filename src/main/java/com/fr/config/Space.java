package com.fr.config;

/**
 * 配置存储的地方
 **/
public enum Space {
    /**
     * 本地文件
     */
    LOCAL,

    /**
     * 远程结构
     */
    REMOTE
}
