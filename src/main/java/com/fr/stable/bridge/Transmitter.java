package com.fr.stable.bridge;

/**
 * 取得静态资源内容的方式, 由注册资源的一方提供
 */
public interface Transmitter {
}
