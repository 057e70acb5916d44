/*
 * Keeps a named, ordered set of TableData objects as one configuration entry, reached through a
 * lazily fetched shared instance. Every read and write goes through the single ObjectMapConf
 * holder, so add, remove, rename and index lookups all act on the same map. The insertion order of
 * its LinkedHashMap decides the positions that getTableDataIndex and get(int) use.
 */
package com.fr.file;

import com.fr.base.TableData;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.stable.FCloneable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ADHocTableDataConfig extends Configuration implements FCloneable {
    /**
     * Backed by a LinkedHashMap, so entries keep insertion order; a renamed or re-added key's
     * position is whatever the holder's rename and put give it.
     */
    private ObjectMapConf<Map<String, TableData>> tableDatas = Holders.objMap(new LinkedHashMap<String, TableData>(), String.class, TableData.class, true);
    private static volatile ADHocTableDataConfig adHocTableDataConfig;

    /**
     * Fetches the instance from ConfigContext on the first call and reuses it afterwards; the
     * field is volatile so a stored reference is visible to other threads.
     */
    public static ADHocTableDataConfig getInstance() {
        if (ADHocTableDataConfig.adHocTableDataConfig == null) {
            ADHocTableDataConfig.adHocTableDataConfig = ConfigContext.getConfigInstance(ADHocTableDataConfig.class);
        }
        return ADHocTableDataConfig.adHocTableDataConfig;
    }

    @Override
    public String getNameSpace() {
        return "ADHocTableDataConfig";
    }

    public void setTableDatas(final Map<String, TableData> tableDatas) {
        this.tableDatas.set(tableDatas);
    }

    public Map<String, TableData> getTableDatas() {
        return this.tableDatas.get();
    }

    public void removeTableData(final String key) {
        this.tableDatas.remove(key);
    }

    public void removeAllTableData() {
        this.tableDatas.clear();
    }

    public TableData getTableData(final String key) {
        return (TableData) this.tableDatas.get(key);
    }

    public void addTableData(final String key, final TableData td) {
        this.tableDatas.put(key, td);
    }

    public void renameTableData(final String oldKey, final String newKey) {
        this.tableDatas.rename(oldKey, newKey);
    }

    public int getTableDataIndex(final String key) {
        return this.tableDatas.indexOf(key);
    }

    public TableData get(final int index) {
        return (TableData) this.tableDatas.get(index);
    }

    /**
     * super.clone leaves both objects pointing at one holder, so the holder is cloned too and the
     * copy gets a holder of its own.
     */
    public Object clone() throws CloneNotSupportedException {
        final ADHocTableDataConfig ret = (ADHocTableDataConfig) super.clone();
        ret.tableDatas = (ObjectMapConf<Map<String, TableData>>) this.tableDatas.clone();
        return ret;
    }

    static {
        ADHocTableDataConfig.adHocTableDataConfig = null;
    }
}
