/*
 * Persists LogCacheData records, reads them all back grouped into lists, and deletes everything it
 * holds.
 */
package com.fr.intelli.record.substitute.components;

import com.fr.intelli.record.substitute.bean.LogCacheData;

import java.util.List;
import java.util.Set;

public interface LogCacheStore {

    void storeData(LogCacheData logCacheData) throws Exception;

    Set<List<LogCacheData>> readDatas() throws Exception;

    void destory();
}
