package com.fr.intelli.record.substitute.impl;

import com.fr.intelli.record.substitute.LogCacheHandler;
import com.fr.intelli.record.substitute.bean.LogCacheData;
import com.fr.intelli.record.substitute.components.BeanCoverter;
import com.fr.intelli.record.substitute.components.LogCacheStore;
import com.fr.intelli.record.substitute.components.LogCacheStoreManager;
import com.fr.intelli.record.substitute.components.impl.JsonConverterImpl;
import com.fr.intelli.record.substitute.util.LogCacheGeneralUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * the default handle to store log cache data.
 * Use the JsonConverterImpl to deal with the converter between bean and string cache.
 */
public class LogCacheBasicHandler implements LogCacheHandler{

    /**
     * bean convert cache string and vice versa
     */
    private BeanCoverter converter = new JsonConverterImpl();
    /**
     * read data and write data to cache store
     */
    private LogCacheStore cacheStore = LogCacheStoreManager.getStore();


    /**
     * Stores one bean tagged with its runtime class name, which getAllCache later loads with
     * Class.forName to recover it.
     */
    @Override
    public void saveCache(Object obj) throws Exception {
        String data = converter.convertBean(obj);
        LogCacheData logCacheData = new LogCacheData(data, obj.getClass().getName());
        cacheStore.storeData(logCacheData);
    }

    /**
     * The list must be non-empty: its first element's class is recorded as the type of every
     * element, so mixed lists are recovered as the first type.
     */
    @Override
    public void saveCache(List<Object> objs) throws Exception {
        String data = converter.convertBean(objs);
        LogCacheData logCacheData = new LogCacheData(data, LogCacheGeneralUtil.getRealClass(objs).getName());
        cacheStore.storeData(logCacheData);
    }

    /**
     * read all stored log cache data and recover each entry into a bean list
     */
    @Override
    public Set<List<Object>> getAllCache() throws Exception {
        // A HashSet, so two recovered lists that are equal collapse into one entry.
        Set<List<Object>> localCacheObjs = new HashSet<List<Object>>();
        Set<List<LogCacheData>> storedLists = cacheStore.readDatas();
        for (List<LogCacheData> storedList : storedLists) {
            for(LogCacheData logCacheData : storedList) {
                // A stored type name whose class is not on the classpath throws
                // ClassNotFoundException and aborts the whole read.
                Class elementType = Class.forName(logCacheData.getType());
                localCacheObjs.add(converter.recoverBeanList(logCacheData.getData(), elementType));
            }
        }
        return localCacheObjs;
    }

    /**
     * destroy the cache store
     */
    @Override
    public void clear() {
        cacheStore.destory();
    }
}
