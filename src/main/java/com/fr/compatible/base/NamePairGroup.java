/*
 * Looks up NamePair entries by invoked name. The nested builder fills the map through the
 * version-filtered add of AbstractStoreBuilder.
 */
package com.fr.compatible.base;

import com.fr.compatible.VersionRelatedStoreBuilder;
import com.fr.compatible.impl.AbstractStoreBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称对归纳类
 */
public class NamePairGroup {

    private Map<String, NamePair> store;

    public NamePairGroup(Map<String, NamePair> store) {
        assert (store != null);
        this.store = store;
    }

    /**
     * 获取具体对应真实类名
     *
     * @param invokedName API/代理类
     * @return 真实类名
     */
    public NamePair match(String invokedName) {
        // An unknown name gets a pair that maps it to itself, and that pair is cached in the
        // store. For example, match("foo") returns foo->foo, and later calls return that same
        // instance.
        NamePair pair = store.get(invokedName);
        if (pair == null) {
            pair = new NamePair(invokedName,invokedName);
            store.put(invokedName, pair);
        }
        return pair;
    }

    public static class NamePairGroupBuilder extends AbstractStoreBuilder<NamePair, NamePairGroup> {
        private Map<String, NamePair> store = new HashMap<>();

        @Override
        protected VersionRelatedStoreBuilder<NamePair, NamePairGroup> doAdd(NamePair namePair) {
            // Pairs are keyed by invoked name, so a later pair with the same invoked name replaces
            // an earlier one.
            store.put(namePair.getInvokedName(), namePair);
            return this;
        }

        @Override
        public NamePairGroup build() {
            // The builder's own map is handed over, so the group and the builder share it.
            return new NamePairGroup(store);
        }
    }
}
