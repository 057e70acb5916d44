package com.fr.stable.bridge;

/**
 * 取得静态资源内容的方式, 由注册资源的一方提供
 */
public interface Transmitter {

    /**
     * 读取资源内容
     *
     * @param path 资源路径
     * @return 内容, 找不到时为null
     */
    String transmit(String path);
}
