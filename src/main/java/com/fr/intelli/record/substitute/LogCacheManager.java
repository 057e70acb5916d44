/*
 * Front end for the local log cache. Records go to a LogCacheBasicHandler, and any exception it
 * raises is logged rather than passed to the caller. A single lazily created instance is shared.
 * clear empties the handler's cache and drops that instance, so the next getInstance builds a
 * fresh manager with a new handler.
 */
package com.fr.intelli.record.substitute;

import com.fr.intelli.record.substitute.impl.LogCacheBasicHandler;
import com.fr.log.FineLoggerFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日志缓存操作类
 */
public class LogCacheManager {

    private static LogCacheManager logCacheManager;

    private LogCacheHandler handler = new LogCacheBasicHandler();

    public static LogCacheManager getInstance() {
        if (logCacheManager == null) {
            logCacheManager = new LogCacheManager();
        }
        return logCacheManager;
    }

    public void save(Object data) {
        if (data != null) {
            try {
                handler.saveCache(data);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Null and empty lists are ignored, so the handler never receives an empty batch.
     */
    public void save(List<Object> data) {
        if (data != null && !data.isEmpty()) {
            try {
                handler.saveCache(data);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * If the handler throws, the set created here is returned empty.
     */
    public Set<List<Object>> getAllCache() {
        Set<List<Object>> result = new HashSet<List<Object>>();
        try {
            result = handler.getAllCache();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return result;
    }

    public void clear() {
        handler.clear();
        logCacheManager = null;
    }

    private List<Object> adaptList(Object data) {
        return (List) data;
    }
}
