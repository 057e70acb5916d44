/*
 * Deletes store entries by wildcard pattern, driven by a shared set of registered key fragments.
 * The single instance registers ":lock_condition" while it is being built, so the collections
 * client must be usable before this class is first touched. The registration methods edit the
 * shared set named "dirtyKeys". cleanDirt walks that set, clean handles one fragment and cleanAll
 * uses an empty fragment. Each of them turns the fragment into a prefix pattern with getMatchKey
 * and deletes the matches with cleanByMatchKey.
 */
package com.fr.cleaner;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineSet;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;

public class CleanerManager extends CleanerAdapter {

    private static final CleanerManager INSTANCE = new CleanerManager();

    private static final String DIRTY_KEYS = "dirtyKeys";

    private static final String MATCH = "*";

    private static final String EMPTY = "";

    private static final String CONDITION = ":lock_condition";

    public static CleanerManager getInstance() {
        return INSTANCE;
    }

    private CleanerManager() {
        init();
    }

    private void init() {
        registryToClear(CONDITION);
    }

    /**
     * Fragments stay in the set after cleaning, so each call repeats the deletion for every
     * registered fragment.
     */
    @Override
    public void cleanDirt() {
        for (String key : getKeysToClear()) {
            String matchKey = getMatchKey(key);
            cleanByMatchKey(matchKey);
        }
    }


    @Override
    public void clean(String key) {
        String matchKey = getMatchKey(key);
        cleanByMatchKey(matchKey);
    }


    /**
     * 清除数据
     */
    @Override
    public void cleanAll() {
        String key = getMatchKey(EMPTY);
        cleanByMatchKey(key);
    }

    @Override
    public void registryToClear(String key) {
        getKeysToClear().add(key);
    }

    @Override
    public void unregister(String key) {
        getKeysToClear().remove(key);
    }

    @Override
    public void unregisterAll() {
        getKeysToClear().clear();
    }

    private FineSet<String> getKeysToClear() {
        return FineCollections.getInstance().getClient().getSet(DIRTY_KEYS);
    }

    /**
     * For a configured prefix p, ":lock_condition" becomes p:lock_condition* and the empty
     * fragment becomes p*, which matches every key under the prefix.
     */
    private String getMatchKey(String key) {
        String keyPrefix = FineCollections.getInstance().getClient().getConfig().getKeyPrefix();
        return keyPrefix + key + MATCH;
    }

    private void cleanByMatchKey(String matchKey) {
        FineLoggerFactory.getLogger().debug("Clean date from State Service: {}", matchKey);
        // The pooled store handle is closed in finally, so it goes back even when scan or del
        // throws.
        FineStore resource = FineStorePool.getInstance().getResource();
        try {
            for (String key : resource.scan(new FineScanParams(matchKey)).getResult()) {
                resource.del(key);
            }
        } finally {
            resource.close();
        }
    }
}
