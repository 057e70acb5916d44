package com.fr.web.struct.category;

/**
 * 路径所指文件的位置
 */
public enum FileType {
    /**
     * 路径原样使用: 网络地址或相对于应用的地址
     */
    PLAIN,
    /**
     * 类路径中的资源, 经由资源服务输出
     */
    CLASS
}
