package com.fr.web;

/**
 * 按扩展名区分的Web资源类型, 决定资源如何写出
 */
public enum ResourceType {
    /**
     * 不写出的资源
     */
    NONE,
    /**
     * 文本资源(脚本、样式、json、html), 按字符集写出
     */
    FILE,
    /**
     * 二进制资源(图片、字体等), 原样写出
     */
    OTHER
}
