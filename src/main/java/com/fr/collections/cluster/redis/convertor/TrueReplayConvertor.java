/*
 * Reports success for every reply.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

/**
 * 转换永远为true
 */
public class TrueReplayConvertor implements Convertor<Boolean> {

    @Override
    public Boolean convert(Object o) {
        return convert(o, false);
    }

    @Override
    public Boolean convert(Object o, Boolean retDefault) {
        // Ignores both the reply and retDefault, so even null gives true.
        return true;

    }
}
