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

/**
 * Contract for the cache manager: caching query and procedure results, access to cache settings,
 * and shutdown.
 */
public interface CacheManagerProvider extends RemoteXMLFileManagerProvider {
    void doWhenSignOutEnv();

    String fileName();

    /**
     * In CacheManager, the third argument is the fetch size. It is not part of the cache key.
     */
    DataModel get(final Connection p0, final String p1, final long p2);

    File getCacheDirectory();

    /**
     * CacheManager casts the third argument to StoreProcedure.
     */
    Object[] getProcedureDataModel(final Connection p0, final String p1, final Object p2, final CalculatorProvider p3);

    int getMaxMemSize();

    void setMaxMemSize(final int p0);

    CacheConfiguration getDbConfig();

    void setDbConfig(final CacheConfiguration p0);

    CacheConfiguration getCptConfig();

    void setAlwaysReloadTpl(final boolean p0);

    boolean isAlwaysReloadTpl();

    FRCache createDBCache();

    void readXML(final XMLableReader p0);

    void writeXML(final XMLPrintWriter p0);

    void shutdown();
}
