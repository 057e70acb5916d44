/*
 * Holds one configuration value of type T. Without a name space it is a plain in-memory value;
 * with one it is an entry loaded from the configuration store under the key made from nameSpace
 * and property. get returns the cached value when permit allows. Otherwise it loads raw data into
 * the inherited CacheData through ConfigReadUtils, runs any pending CompatibleProcessor upgrades,
 * builds the value with the subclass's doGet and then drops the raw data. A separate Integer Conf,
 * stored under the "_UP_" property beside the entry, counts the processors that have already run,
 * so each upgrade step runs once. set and invalidateCache clear the initialized flag so that the
 * next get loads again.
 */
package com.fr.config.holder;

import com.fr.common.annotations.Open;
import com.fr.config.Configuration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.CacheData;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.DataMap;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.SyncUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configure Handler
 */
@Open
public abstract class Conf<T> extends CacheData implements Cloneable, Serializable {


    private static final long serialVersionUID = -4255463361887527802L;

    /**
     * Property name of the upgrade counter, which is stored in a name space built from this
     * holder's nameSpace and property.
     */
    private static final String UPGRADE_KEY = "_UP_";
    protected T t;
    protected String property;
    protected String nameSpace;
    protected boolean hasDefaultValue;
    //初始化过
    private volatile boolean initialized = false;

    /**
     * Carries the resident flag and whether resident data is available; permit and getCache check
     * it before the initialized flag.
     */
    private CacheStatus cacheStatus = new CacheStatus();

    /**
     * Set by set and invalidateCache. A get that began before such a change sees it and leaves
     * initialized false, so its possibly stale result is not treated as cached.
     */
    private volatile boolean updateWhileReading = false;

    /**
     * Upgrade steps in registration order; the processor at index i takes stored data from version
     * i to version i + 1.
     */
    protected List<CompatibleProcessor> processors = null;

    /**
     * Union of the class names that registered processors ask to ignore; null until a processor
     * supplies a non-empty set.
     */
    private Set<String> ignoreClasses = null;

    //升级信息，实际上是一项特殊的配置项
    private Conf<Integer> upgradation = null;

    /**
     * True only while a processor's doUpgrade runs; setUpFlags throws if get is called in that
     * window.
     */
    private boolean upgrading = false;

    private CheckedKey key = null;

    protected Conf(T t) {
        this.t = t;
    }

    protected Conf(String property, T t) {
        this.property = property;
        this.t = t;
    }

    /**
     * set
     *
     * @param value target
     */
    public void set(T value) {
        doSet(value);
        // Once bound to a name space, a write drops the cached data and marks the counter as fully
        // upgraded, because the newly written value is already in the current format.
        if (nameSpace != null) {
            //设置后缓存失效
            super.invalidate();
            this.updateWhileReading = true;
            this.initialized = false;
            recordVersion();
        }
    }

    /**
     * Stores the processor count as the version. For example, with three registered processors the
     * counter becomes 3 and upgrade later skips every step.
     */
    protected void recordVersion() {
        //升级版本当前号
        if (nameSpace != null) {
            if (processors != null) {
                int size = processors.size();
                if (size > 0) {
                    this.upgradation.set(size);
                }
            }
        }
    }

    protected abstract void doSet(T value);

    /**
     * Passes the same data, including null when it is discarded, to the upgrade counter so both
     * are loaded and released together.
     */
    @Override
    public void setData(DataMap data) {
        super.setData(data);
        if (upgradation != null) {
            upgradation.setData(data);
        }
    }

    /**
     * get
     *
     * @return the get mothed
     */
    public T get() {
        // Fast path: no name space, available resident data, or an initialized value outside sync
        // mode.
        if (permit()) {
            return getCache();
        }
        // In sync mode the value is rebuilt on every call without locking and is never marked
        // initialized; only resident holders load data here.
        if (SyncUtils.getStatus()) {
            setUpFlags();
            if (isResident() && !isLoad()) {
                // 沒列表, 訪問遠程
                setUpData();
            }
            T t = buildObject();
            discardData();
            return t;
        } else {
            // Re-checks permit under the lock so that threads waiting while another thread loads
            // can return the cached result.
            synchronized (this) {
                if (permit()) {
                    return getCache();
                }
                setUpFlags();
                if (nameSpace != null) {
                    if (isResident()) {
                        if (!isLoad()) {
                            setUpData();
                        }
                    } else {
                        // A non-resident holder loads only outside sync mode, and drops the data
                        // if sync mode is on by the next check.
                        if (!isLoad() && !SyncUtils.getStatus()) {
                            setUpData();
                        }
                        if (SyncUtils.getStatus()) {
                            discardData();
                        }
                    }
                }
                T object = buildObject();
                if (!SyncUtils.getStatus()) {
                    // initialized becomes true only if no concurrent set ran during this load; set
                    // is not synchronized and raises updateWhileReading, which forces the next get
                    // to load again.
                    this.initialized = !this.updateWhileReading;
                }
                // Raw data and class info are released once the object is built, so the next
                // uncached get must read them again.
                discardData();
                return object;
            }
        }
    }

    /**
     * Runs pending upgrades before doGet so subclasses read data in its upgraded form; any failure
     * in doGet releases the loaded data and is rethrown as a RuntimeException.
     */
    private T buildObject() {
        upgrade();
        T object;
        try {
            object = doGet();
        } catch (Throwable t) {
            discardData();
            throw new RuntimeException(t);
        }
        if (isResident()) {
            cacheStatus.setPadding(true);
        }
        return object;
    }

    /**
     * Rejects a reentrant read from inside a processor's doUpgrade, then resets both flags so that
     * updates arriving during this read can be detected.
     */
    private void setUpFlags() {
        if (upgrading) {
            throw new IllegalStateException("could not call CompatibleProcessor.getTarget().get() in method CompatibleProcessor.doUpgrade()," +
                    "because it is upgrading! https://wiki.example/pages/viewpage.action?pageId=18670116");
        }
        this.updateWhileReading = false;
        this.initialized = false;
    }

    private void discardData() {
        setData(null);
        setClassInfo(null);
    }

    /**
     * Reads raw data and class info separately from ConfigReadUtils, both under the key nameSpace
     * plus property.
     */
    private void setUpData() {
        setData(ConfigReadUtils.getData(PrefixHandler.concatPrefix(nameSpace, property)));
        setClassInfo(ConfigReadUtils.getClassInfo(PrefixHandler.concatPrefix(nameSpace, property)));
    }

    /**
     * Runs each processor from the stored counter value up to the processor count. Example: with
     * three processors and a stored value of 1, the processors at index 1 and 2 run and the
     * counter is saved as 2 and then 3; a value equal to the count skips everything.
     */
    private void upgrade() {
        if (nameSpace != null) {
            if (this.processors == null) {
                return;
            }
            int size = this.processors.size();
            if (size == 0) {
                return;
            }
            int value = this.upgradation.get();

            // With data loaded, each step rewrites class names in the in-memory class info and in
            // the store, reads the processor's old Conf and hands change a clone, then reloads the
            // data so the next processor sees the upgraded entry.
            if (getData() != null) {
                if (value != size) {
                    for (int i = value; i < size; i++) {
                        int newVersion = i + 1;
                        CompatibleProcessor processor = this.processors.get(i);
                        Map<String, String> tempSubstitutions = processor.classSubstitution();
                        Map<String, String> map = new HashMap<String, String>();
                        //添加替换的类到classInfo中
                        Map classInfo = getClassInfo();
                        replaceSubstitutions(tempSubstitutions, map, classInfo);
                        classInfo.putAll(map);
                        setClassInfo(classInfo);
                        saveSubstitutionClass(map);

                        processor.buildOldConf();
                        Conf old = processor.getOldConf();

                        if (old != null) {
                            // The old Conf takes this name space if it has none, so that it reads
                            // from the same name space.
                            if (old.getNameSpace() == null) {
                                old.setNameSpace(nameSpace);
                            }
                            old.get();
                            try {
                                // The clone has no name space, so the processor gets the old value
                                // detached from the store.
                                processor.change((Conf) old.clone());
                            } catch (CloneNotSupportedException e) {
                                throw new IllegalArgumentException("conf not support clone ", e);
                            }

                        }
                        doUpgrade(newVersion, processor);
                        setUpData();
                    }
                }
            } else {
                // Without loaded data, only the stored class info is rewritten and doUpgrade runs;
                // the old Conf is bound to the name space but is not read.
                if (value != size) {
                    for (int i = value; i < size; i++) {
                        int newVersion = i + 1;
                        CompatibleProcessor processor = this.processors.get(i);
                        Map<String, String> tempSubstitutions = processor.classSubstitution();
                        Map<String, String> map = new HashMap<String, String>();
                        Map classInfo = ConfigReadUtils.getClassInfo(PrefixHandler.concatPrefix(nameSpace, property));
                        replaceSubstitutions(tempSubstitutions, map, classInfo);
                        saveSubstitutionClass(map);

                        processor.buildOldConf();
                        Conf old = processor.getOldConf();
                        if (old != null && old.getNameSpace() == null) {
                            old.setNameSpace(nameSpace);
                        }
                        doUpgrade(newVersion, processor);
                    }
                }
            }

        }
    }

    /**
     * Runs the processor and saves the new version in one configuration update, so the counter
     * advances only if doUpgrade returns normally; the finally block clears upgrading even when it
     * throws.
     */
    private void doUpgrade(final int newVersion, final CompatibleProcessor processor) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                upgrading = true;
                try {
                    processor.doUpgrade();
                    upgradation.set(newVersion);
                } finally {
                    upgrading = false;
                }
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[0];
            }
        });
    }


    /**
     * Writes each key with its replacement class name through ConfigWriteUtils in one update; an
     * empty map writes nothing.
     */
    private void saveSubstitutionClass(final Map<String, String> tempSubstitutions) {
        if (!tempSubstitutions.isEmpty()) {
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    for (Map.Entry<String, String> entry : tempSubstitutions.entrySet()) {
                        ConfigWriteUtils.saveClass(entry.getKey(), entry.getValue());
                    }
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[0];
                }
            });

        }
    }

    /**
     * Puts into map every class info key whose class name is a key of tempSubstitutions, paired
     * with the replacement name. For example, an entry k -> A with substitution A -> B adds k ->
     * B. classInfo itself is left unchanged here.
     */
    private void replaceSubstitutions(Map<String, String> tempSubstitutions, Map<String, String> map, Map classInfo) {
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) classInfo).entrySet()) {
            String newName = tempSubstitutions.get(entry.getValue());
            if (newName != null) {
                map.put(entry.getKey(), newName);
            }
        }
    }

    /**
     * Returns without locking only when resident data is available or the value is initialized.
     * Otherwise it waits for the monitor, so a load already running in get finishes first.
     */
    protected T getCache() {
        if (this.nameSpace == null) {
            return t;
        }

        if (cacheStatus.isAvailable() || initialized) {
            return doGetCache();
        }
        synchronized (this) {
            return doGetCache();
        }
    }

    /**
     * Subclasses override this to return their cached form; the default returns the held field.
     */
    protected T doGetCache() {
        return t;
    }


    public boolean isResident() {
        return cacheStatus.isResident();
    }

    public Conf<T> setResident(boolean resident) {
        cacheStatus.setResident(resident);
        return this;
    }

    /**
     * Order matters: available resident data is served even in sync mode, while the initialized
     * flag is trusted only outside it.
     */
    protected boolean permit() {
        if (this.nameSpace == null) {
            return true;
        }
        if (cacheStatus.isAvailable()) {
            return true;
        }
        if (SyncUtils.getStatus()) {
            return false;
        }
        return initialized;
    }

    protected abstract T doGet();

    public String getProperty() {
        return property;
    }

    /**
     * set property
     *
     * @param property property
     */
    public void setProperty(String property) {
        if (property == null) {
            throw new IllegalArgumentException("property cannot be null");
        }
        // Rebinds the upgrade counter to the key under nameSpace plus the new property.
        if ((upgradation != null) && (nameSpace != null)) {
            upgradation.setNameSpace(PrefixHandler.concatPrefix(nameSpace, property));
            upgradation.setProperty(UPGRADE_KEY);
        }
        this.property = property;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    /**
     * NameSpace
     *
     * @param nameSpace name space
     * @return the conf
     */
    public Conf<T> setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
        // In sync mode the holder is also registered with SyncUtils.
        if (SyncUtils.getStatus()) {
            SyncUtils.addConf(this);
        }
        // The counter's name space is nameSpace plus property, so it can only be bound once both
        // are known.
        if (upgradation != null && property != null) {
            upgradation.setNameSpace(PrefixHandler.concatPrefix(this.nameSpace, property));
            upgradation.setProperty(UPGRADE_KEY);
        }
        return this;
    }

    /**
     * register the processor
     *
     * @param processor processor
     * @return this
     */
    public Conf<T> register(CompatibleProcessor processor) {
        // Appends the processor as the next upgrade step, merges its ignored class names and hands
        // the processor this holder as its target.
        if (processors == null) {
            processors = new ArrayList<CompatibleProcessor>();
        }
        // Each call replaces the counter with a new one starting at 0, which gets its key only
        // from a later setNameSpace or setProperty.
        upgradation = Holders.simple(0);
        processors.add(processor);
        Set<String> set = processor.ignoreClasses();
        if (set != null && !set.isEmpty()) {
            if (this.ignoreClasses == null) {
                ignoreClasses = new HashSet<String>();
            }
            ignoreClasses.addAll(set);
        }
        processor.registerTarget(this);
        return this;
    }

    protected Set<String> getIgnoreClasses() {
        return this.ignoreClasses;
    }

    /**
     * reset the name space
     */
    public void reset() {
        // After this, permit is always true and get returns the in-memory field without touching
        // the store.
        nameSpace = null;
        if (upgradation != null && property != null) {
            upgradation.setNameSpace(null);
            upgradation.setProperty(UPGRADE_KEY);
        }
    }

    /**
     * invalidate cache
     */
    public void invalidateCache() {
        // Holding the monitor keeps this from interleaving with the locked load in get; the
        // counter is invalidated as well.
        synchronized (this) {
            super.invalidate();
            this.initialized = false;
            this.updateWhileReading = true;
            if(upgradation != null) {
                upgradation.invalidateCache();
            }
            invalidateExtraInfo();
        }
    }

    /**
     * Hook for subclasses that cache more than the value; it runs under the same lock as the rest
     * of invalidateCache.
     */
    protected void invalidateExtraInfo(){

    }



    public CheckedKey getKey() {
        return key;
    }

    public void setKey(CheckedKey key) {
        this.key = key;
    }


    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The shallow copy is taken first. This holder is then loaded if its value is not cached,
        // and the copy is detached from the store with its data dropped, so the copy's get returns
        // its own field without loading.
        Conf conf = (Conf) super.clone();
        if (nameSpace != null) {
            if (isResident()) {
                if (!cacheStatus.isAvailable()) {
                    get();
                }
            } else {
                if (!initialized) {
                    get();
                }
            }
        }
        conf.property = property;
        conf.nameSpace = null;
        conf.discardData();
        return conf;
    }

    /**
     * A constant hash stays consistent with equals, which compares only the held value, even when
     * that value changes.
     */
    @Override
    public final int hashCode() {
        return 0;
    }

    /**
     * Any two Conf instances are equal when their held values are equal or both null; the
     * subclass, name space and property are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Conf)) {
            return false;
        }
        if (t == null) {
            return ((Conf) obj).t == null;
        }
        return t.equals(((Conf) obj).t);
    }
}
