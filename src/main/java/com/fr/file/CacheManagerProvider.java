/*
 * Declares what callers need from the cache manager: query and stored-procedure result lookup, the
 * cache folder, cache settings, building the DB cache, XML reading and writing, and shutdown.
 * CacheManager implements it and is reached through CacheManager.getProviderInstance.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.cache.FRCache;
import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

public interface CacheManagerProvider extends RemoteXMLFileManagerProvider {
    void doWhenSignOutEnv();

    String fileName();

    /**
     * CacheManager returns an AbstractDBDataModel here and does not include fetchSize in its cache
     * key.
     */
    DataModel get(final Connection database, final String query, final long fetchSize);

    File getCacheDirectory();

    Object[] getProcedureDataModel(final Connection database, final String query, final Object storeProcedure, final CalculatorProvider calculator);

    int getMaxMemSize();

    void setMaxMemSize(final int maxMemSize);

    CacheConfiguration getDbConfig();

    void setDbConfig(final CacheConfiguration dbConfig);

    CacheConfiguration getCptConfig();

    void setAlwaysReloadTpl(final boolean alwaysReloadTpl);

    boolean isAlwaysReloadTpl();

    FRCache createDBCache();

    void readXML(final XMLableReader reader);

    void writeXML(final XMLPrintWriter writer);

    void shutdown();
}
