package com.fr.health.detector;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * @Description client 信息表示
 */
public interface HealthClientMan {
    /**
     * 标识
     * @return
     */
    String key();

    /**
     * 描述
     * @return
     */
    String description();

    /**
     * 帮助文档 在线更新
     * @return
     * @throws MalformedURLException
     */
    URL help() throws MalformedURLException;
}
