/*
 * Checked exception that JChannelBuilder.build raises, then wraps, when no configuration source is
 * set.
 */
package com.fr.cluster.engine.core.jchannel;

/**
 * jChannel配置缺失异常类
 */
public class NoChannelConfigException extends Exception {

    private static final long serialVersionUID = 6108034213214862101L;

    public NoChannelConfigException(String msg) {
        super(msg);
    }
}
