package com.fr.data.impl;

/**
 * 标记: 数据来自文件(本地目录或网络地址)而非数据库连接的数据集
 */
public interface DirectoryConnectionContainer {
}
