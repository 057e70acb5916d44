/*
 * Base configuration with two stored settings, each bound under its @Identifier name. The message
 * interval is a long with default 6, and the detector interval is an int with default 30. Getters
 * and setters go through the Conf holders rather than plain fields.
 */
package com.fr.health.detector.config;

import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public abstract class AbstractMonitorConfig extends DefaultConfiguration {
    /**
     * 对外提示的时间间隔
     * 默认6
     */
    @Identifier("messageInterval")
    private Conf<Long> messageInterval = Holders.simple(6L);

    /**
     * 默认时间间隔
     */
    @Identifier("detectorInterval")
    private Conf<Integer> detectorInterval = Holders.simple(30);

    public long getMessageInterval() {
        return messageInterval.get();
    }

    public void setMessageInterval(long value) {
        messageInterval.set(value);
    }

    public int getDetectorInterval() {
        return detectorInterval.get();
    }


    public void setDetectorInterval(int value) {
        detectorInterval.set(value);
    }
}
