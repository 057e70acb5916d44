/*
 * Supplies a Redisson Config, paired with a boolean accept check.
 */
package com.fr.api.redisson;

import com.fr.third.org.redisson.config.Config;

public interface RedissonMode {

    Config applyConfig();

    boolean accept();
}
