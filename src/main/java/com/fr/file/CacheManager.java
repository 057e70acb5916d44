/*
 * Caches database query results and stored-procedure results in one FRCache, and passes cache
 * settings through to the shared CacheConfig. A query lookup first reads the cache under a read
 * lock and, on a miss, loads under the write lock of one of 100 striped locks picked by the key
 * hash, so the same query is loaded once while queries on other stripes proceed. Procedure results
 * are looked up under the manager's own monitor, with keys that also hold evaluated input
 * parameters. A cache listener destroys data models when they are removed or expire or the cache
 * is disposed; shutdown disposes the cache and deletes the cache folder.
 */
package com.fr.file;

import com.fr.base.Parameter;
import com.fr.cache.CacheConfiguration;
import com.fr.cache.CacheEventAdapter;
import com.fr.cache.CacheException;
import com.fr.cache.CacheProvider;
import com.fr.cache.FRCache;
import com.fr.cache.MemoryStore;
import com.fr.cache.Status;
import com.fr.cache.Unity;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CacheManager extends XMLFileManager implements CacheProvider, CacheManagerProvider {
    private static final String CACHE_FILE_NAME = "cache.xml";
    /**
     * Shared instance, created on demand by getProviderInstance and cleared by envChanged; it is
     * touched only inside static synchronized methods, which all lock CacheManager.class.
     */
    private static CacheManagerProvider cacheManager;
    private Thread shutdownHook;
    private Status status;
    private FRCache db_cache;
    /**
     * Lock stripes filled by initQueryLocks; a key always maps to the same stripe, because the
     * index depends only on its hash.
     */
    private final ReadWriteLock[] queryLocks;

    public static synchronized CacheManager getInstance() {
        return (CacheManager) getProviderInstance();
    }

    public static synchronized CacheManagerProvider getProviderInstance() {
        if (CacheManager.cacheManager == null) {
            CacheManager.cacheManager = new CacheManager();
        }
        return CacheManager.cacheManager;
    }

    private static synchronized void envChanged() {
        CacheManager.cacheManager = null;
    }

    public CacheManager() {
        this.queryLocks = new ReadWriteLock[100];
        this.status = Status.STATUS_UNINITIALISED;
        this.status = Status.STATUS_ALIVE;
        // createDBCache reads the DB cache settings through CacheConfig, so that configuration
        // must be reachable when the manager is built.
        this.db_cache = this.createDBCache();
        this.initQueryLocks();
    }

    private void initQueryLocks() {
        for (int i = 0; i < this.queryLocks.length; ++i) {
            this.queryLocks[i] = new ReentrantReadWriteLock();
        }
    }

    // Striped locking: picks one of the fixed locks by the key's hash
    private ReadWriteLock retrieveQueryLock(final DBKey key) {
        // Math.abs is applied after %, so the index stays in 0..99 for any hash, Integer.MIN_VALUE
        // included: -205 % 100 = -5 gives stripe 5. A null key always uses stripe 0.
        int hash = 0;
        if (key != null) {
            hash = Math.abs(key.hashCode() % this.queryLocks.length);
        }
        return this.queryLocks[hash];
    }

    @Override
    public void doWhenSignOutEnv() {
        // Only the ServerSvgs subfolder is deleted; reading the cache folder may first create the
        // default folder through CacheConfig.
        final File serverSvgDir = new File(StableUtils.pathJoin(new String[]{this.getCacheDirectory().getPath(), "ServerSvgs"}));
        StableUtils.deleteFile(serverSvgDir);
    }

    @Override
    public void readFromInputStream(final InputStream inputStream) throws Exception {
    }

    @Override
    public String fileName() {
        return "cache.xml";
    }

    @Override
    public String getNameSpace() {
        return "CacheManager";
    }

    /**
     * Cache hit first, load on miss. fetchSize is used only when loading and is not part of the
     * key, so a cached model is returned whatever fetchSize a later caller passes.
     */
    @Override
    public com.fr.data.impl.AbstractDBDataModel get(final Connection database, final String query, final long fetchSize) {
        final com.fr.data.impl.AbstractDBDataModel dataModel = this.getDataModelCache(database, query, fetchSize);
        return (dataModel != null) ? dataModel : this.createDataModelCache(database, query, fetchSize);
    }

    private com.fr.data.impl.AbstractDBDataModel getDataModelCache(final Connection database, final String query, final long fetchSize) {
        // The key holds only connection and query; DBKey.hashCode dereferences both, so neither
        // may be null.
        final DBKey globalKey = new DBKey(database, query);
        final Lock readLock = this.retrieveQueryLock(globalKey).readLock();
        try {
            readLock.lock();
            return (com.fr.data.impl.AbstractDBDataModel) this.db_cache.getObject(globalKey);
        } finally {
            readLock.unlock();
        }
    }

    private com.fr.data.impl.AbstractDBDataModel createDataModelCache(final Connection database, final String query, final long fetchSize) {
        final DBKey globalKey = new DBKey(database, query);
        // The nested read in getDataModelCache works while this write lock is held, because a
        // ReentrantReadWriteLock lets the write-lock owner take the read lock as well.
        final Lock writeLock = this.retrieveQueryLock(globalKey).writeLock();
        try {
            writeLock.lock();
            // Another thread may have filled the cache while we waited for the write lock
            final com.fr.data.impl.AbstractDBDataModel cachedModel = this.getDataModelCache(database, query, fetchSize);
            if (cachedModel != null) {
                return cachedModel;
            }
            final com.fr.data.impl.AbstractDBDataModel loadedModel = (com.fr.data.impl.DBTableData.createCacheableDBResultSet(database, query, fetchSize));
            try {
                // Reading the row and column counts forces the result to load now, while the write
                // lock is held. A failure is logged, and the model is returned without being cached.
                loadedModel.getRowCount();
                loadedModel.getColumnCount();
                FineLoggerFactory.getLogger().info("SQL: {}", query);
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return loadedModel;
            }
            // A model is cached only after both counts succeeded; once it leaves the cache, the
            // listener from createDBCache destroys it.
            this.db_cache.put(globalKey, loadedModel);
            return loadedModel;
        } finally {
            writeLock.unlock();
        }
    }

    private com.fr.data.impl.AbstractDBDataModel getSharedDataModel(final Connection database, final String query, final long fetchSize, final com.fr.data.impl.AbstractDBDataModel dataModel) {
        // A model that has already checked its rows is reused as is; otherwise a new model is
        // built for the same query and fetch size, and the given one is left untouched.
        if (dataModel.isCheckRowOver()) {
            FineLoggerFactory.getLogger().info(InterProviderFactory.getProvider().getLocText("Fine-Engine_getDataFromCache") + query);
            return dataModel;
        }
        FineLoggerFactory.getLogger().info("SQL: " + query);
        FineLoggerFactory.getLogger().info("shared dataModel does not fetched data");
        return (com.fr.data.impl.DBTableData.createCacheableDBResultSet(database, query, fetchSize));
    }

    @Override
    public Object[] getProcedureDataModel(final Connection database, final String query, final Object storeProcedure, final CalculatorProvider calculator) {
        // The whole lookup and load run under this manager's monitor, so procedure calls wait on
        // each other but not on query loads, which use the striped locks.
        synchronized (this) {
            // Evaluated IN parameter values are part of the key, so one procedure called with
            // different arguments gets separate entries.
            final DBKey4Procedure shareKey = new DBKey4Procedure(database, query, this.createStoreProcedureParas((StoreProcedure) storeProcedure, calculator));
            ProcedureDataModel[] models = (ProcedureDataModel[]) this.db_cache.getObject(shareKey);
            // An empty array counts as a miss, so the procedure runs again and its entry is
            // replaced.
            if (models != null && models.length > 0) {
                FineLoggerFactory.getLogger().info(InterProviderFactory.getProvider().getLocText("Fine-Engine_getDataFromCache") + query);
            } else {
                FineLoggerFactory.getLogger().info("SQL: " + query);
                models = ((StoreProcedure) storeProcedure).creatCacheableDataModel(calculator, true);
                this.db_cache.put(new DBKey4Procedure(database, query, this.createStoreProcedureParas((StoreProcedure) storeProcedure, calculator)), models);
            }
            return models;
        }
    }

    private Map<String, Object> createStoreProcedureParas(final StoreProcedure storeProcedure, final CalculatorProvider calculator) {
        // A parameter whose value can be a formula is evaluated through the calculator; if that
        // fails the error is logged and the parameter is left out of the map. A null procedure
        // gives an empty map.
        final Map<String, Object> paraValues = new HashMap<String, Object>();
        if (storeProcedure != null) {
            final Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(calculator, storeProcedure.get_IN_Parameters()));
            for (int i = 0; i < parameters.length; ++i) {
                final String paraname = parameters[i].getName();
                Object value = parameters[i].getValue();
                if (StableUtils.canBeFormula(value)) {
                    try {
                        value = calculator.eval(value.toString());
                        paraValues.put(paraname.toString(), value);
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                } else {
                    paraValues.put(paraname.toString(), value);
                }
            }
        }
        return paraValues;
    }

    @Override
    public File getCacheDirectory() {
        // None of these settings accessors keeps state here; each reads or writes through the
        // shared CacheConfig instance.
        return CacheConfig.getInstance().getCacheDirectory();
    }

    private void setCacheDirectory(final File cacheDirectory) {
        CacheConfig.getInstance().setCacheDirectory(cacheDirectory);
    }

    @Override
    public int getMaxMemSize() {
        return CacheConfig.getInstance().getMaxMemSize();
    }

    @Override
    public void setMaxMemSize(final int maxMemSize) {
        CacheConfig.getInstance().setMaxMemSize(maxMemSize);
    }

    @Override
    public CacheConfiguration getDbConfig() {
        return CacheConfig.getInstance().getDbConfig();
    }

    @Override
    public void setDbConfig(final CacheConfiguration dbConfig) {
        CacheConfig.getInstance().setDbConfig(dbConfig);
    }

    @Override
    public CacheConfiguration getCptConfig() {
        return CacheConfig.getInstance().getCptConfig();
    }

    @Override
    public void setAlwaysReloadTpl(final boolean alwaysReloadTpl) {
        CacheConfig.getInstance().setAlwaysReloadTpl(alwaysReloadTpl);
    }

    @Override
    public boolean isAlwaysReloadTpl() {
        return CacheConfig.getInstance().isAlwaysReloadTpl();
    }

    @Override
    public FRCache createDBCache() {
        final FRCache db_cache = new FRCache(this.getDbConfig());
        // Each of the three callbacks calls tryDestroy on values that are AbstractDBDataModel;
        // other values, such as procedure model arrays, are left alone.
        db_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
            @Override
            public void notifyElementRemoved(final FRCache cache, final Unity element) throws CacheException {
                final Object object = element.getObjectValue();
                if (object instanceof com.fr.data.impl.AbstractDBDataModel) {
                    final com.fr.data.impl.AbstractDBDataModel dataModel = (com.fr.data.impl.AbstractDBDataModel) object;
                    try {
                        dataModel.tryDestroy();
                    } catch (Exception e) {
                        // A tryDestroy failure is wrapped in a CacheException and thrown back to
                        // the cache's notification code.
                        throw new CacheException(e.getMessage(), e);
                    }
                }
            }

            @Override
            public void notifyElementExpired(final FRCache cache, final Unity element) {
                final Object object = element.getObjectValue();
                if (object instanceof com.fr.data.impl.AbstractDBDataModel) {
                    final com.fr.data.impl.AbstractDBDataModel dataModel = (com.fr.data.impl.AbstractDBDataModel) object;
                    try {
                        dataModel.tryDestroy();
                    } catch (Exception e) {
                        throw new CacheException(e.getMessage(), e);
                    }
                }
            }

            @Override
            public void dispose() {
                // Walks every key in the store, which must be a MemoryStore for the cast to hold;
                // the first tryDestroy failure stops the walk with a CacheException.
                final MemoryStore store = (MemoryStore) db_cache.getStore();
                final Object[] objects = store.getKeyArray();
                for (int i = 0; i < objects.length; ++i) {
                    final Unity element = store.get(objects[i]);
                    final Object object = element.getObjectValue();
                    if (object instanceof com.fr.data.impl.AbstractDBDataModel) {
                        final com.fr.data.impl.AbstractDBDataModel dataModel = (com.fr.data.impl.AbstractDBDataModel) object;
                        try {
                            dataModel.tryDestroy();
                        } catch (Exception e) {
                            throw new CacheException(e.getMessage(), e);
                        }
                    }
                }
            }
        });
        return db_cache;
    }

    @Override
    public void readXML(final XMLableReader reader) {
    }

    private File getApplicationDefaultCacheFolder() {
        if (WorkContext.getCurrent() == null) {
            return new File(StableUtils.pathJoin(new String[]{ProductConstants.getEnvHome(), "cache"}));
        }
        return new File(StableUtils.pathJoin(new String[]{ProductConstants.getEnvHome(), "cache", ProductConstants.getAppFolderName()}));
    }

    @Override
    public void writeXML(final XMLPrintWriter writer) {
    }

    @Override
    public void shutdown() {
        // Locks the same monitor as the static synchronized methods, so a shutdown cannot overlap
        // with creating or resetting the shared instance.
        synchronized (CacheManager.class) {
            // Once marked shut down, later calls return at once, so the cache is disposed and the
            // folder deleted only once.
            if (ComparatorUtils.equals(this.status, Status.STATUS_SHUTDOWN)) {
                return;
            }
            if (this.db_cache != null) {
                this.db_cache.dispose();
            }
            // Deletes the whole cache folder; if none is set, getCacheDirectory may create the
            // default one just before it is removed.
            StableUtils.deleteFile(this.getCacheDirectory());
            this.status = Status.STATUS_SHUTDOWN;
        }
    }

    /**
     * Drops the shared instance and builds a new one right away; the old manager is not shut down
     * by this method.
     */
    public static void reinit() {
        envChanged();
        getProviderInstance();
    }

    /**
     * Key for procedure results: the connection and query of DBKey plus the evaluated parameter
     * values.
     */
    private static class DBKey4Procedure extends DBKey {
        private Map<String, Object> paraValues;

        public DBKey4Procedure(final Connection database, final String query, final Map<String, Object> paraValues) {
            super(database, query);
            this.paraValues = new HashMap<String, Object>();
            this.paraValues = paraValues;
        }

        @Override
        public int hashCode() {
            return super.hashCode() + this.paraValues.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof DBKey4Procedure && ComparatorUtils.equals(((DBKey4Procedure) obj).database, this.database) &&
                    ComparatorUtils.equals(((DBKey4Procedure) obj).query, this.query) &&
                    this.isParaValueMatched(((DBKey4Procedure) obj).paraValues);
        }

        /**
         * Every entry in the other key's map must have an equal value in this key's map; a null
         * map matches anything, and extra entries on this side are ignored. For example, this
         * {a=1, b=2} against {a=1} is true, but against {a=1, c=3} it is false, because this side
         * has no value for c.
         */
        private boolean isParaValueMatched(final Map<String, Object> values) {
            if (values == null) {
                return true;
            }
            final Iterator<Map.Entry<String, Object>> iter = values.entrySet().iterator();
            while (iter.hasNext()) {
                final Map.Entry<String, Object> entry = iter.next();
                final Object key = entry.getKey();
                final Object val = entry.getValue();
                if (!ComparatorUtils.equals(this.paraValues.get(key), val)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * hashCode and equals use both connection and query, compared through ComparatorUtils.equals.
     */
    private static class DBKey implements PoolKey {
        protected Connection database;
        protected String query;

        public DBKey(final Connection database, final String query) {
            this.database = database;
            this.query = query;
        }

        @Override
        public int hashCode() {
            return this.database.hashCode() + this.query.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof DBKey && ComparatorUtils.equals(((DBKey) obj).database, this.database) &&
                    ComparatorUtils.equals(((DBKey) obj).query, this.query);
        }
    }

    private interface PoolKey extends Serializable {
    }
}
