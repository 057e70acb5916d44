package com.fr.data;

/**
 * 结果集中的值(如图片)以何种方式呈现: 取自数据库, 由用户动态设置, 或使用服务器定义的形式
 */
public enum PresentationType {
    /**
     * 按数据库中的值呈现
     */
    DATABASE,
    /**
     * 按用户动态设置的形式呈现
     */
    DYNAMIC,
    /**
     * 按服务器定义的形式呈现
     */
    SERVER
}
