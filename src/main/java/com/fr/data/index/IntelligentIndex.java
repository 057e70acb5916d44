/*
 * Index that hands lookups to whatever IndexProcessFactory creates, building that delegate during
 * its own lazy build.
 */
package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.index.IndexAbstract;
import com.fr.general.data.index.IndexException;
import com.fr.log.FineLoggerFactory;

public class IntelligentIndex extends AbstractIndex {
    private IndexAbstract proxyIndex;

    public IntelligentIndex() {
    }

    public IntelligentIndex(DataModel dataModel, int column) {
        super(dataModel, column);
    }

    @Override
    public int search(Object key) {
        return proxyIndex.search(key);
    }

    @Override
    public int[] searchAll(Object key) {
        return proxyIndex.searchAll(key);
    }

    @Override
    public void buildIndex() throws IndexException {
        proxyIndex = IndexProcessFactory.createIndex(dataModel, column);
        try {
            proxyIndex.build();
        } catch (IndexException e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
            proxyIndex = new OriginalIndex(dataModel, column);
            proxyIndex.build();
        }
    }
}
