/*
 * Ehcache listener factory that ignores the given properties and hands each cache a new resource
 * event listener.
 */
package com.fr.io.cache.ehcache.listener;

import com.fr.third.net.sf.ehcache.event.CacheEventListener;
import com.fr.third.net.sf.ehcache.event.CacheEventListenerFactory;

import java.util.Properties;

public class EhCacheResourceEventListenerFactory extends CacheEventListenerFactory {

    @Override
    public CacheEventListener createCacheEventListener(Properties properties) {
        return new EhCacheResourceEventListener();
    }
}
