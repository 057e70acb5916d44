/*
 * Contract for caching single objects or lists, reading everything back as groups, and then
 * clearing it.
 */
package com.fr.intelli.record.substitute;

import java.util.List;
import java.util.Set;

public interface LogCacheHandler {

    void saveCache(Object data) throws Exception;

    void saveCache(List<Object> data) throws Exception;

    Set<List<Object>> getAllCache() throws Exception;

    void clear();
}
