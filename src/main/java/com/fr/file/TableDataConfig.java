/*
 * Holds the named table datasets as one configuration entry. The entries sit in a string-keyed map
 * holder that is built on a LinkedHashMap, so the methods that work by index follow that map's
 * order. The shared instance is created lazily through ConfigContext. On that first creation it
 * also registers a plugin listener, which revalidates this configuration whenever a plugin that
 * provides table data definitions starts or stops. Every change goes through the holder's own put,
 * remove and rename calls, not through the map that getTableDatas returns.
 */
package com.fr.file;

import com.fr.base.TableData;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.SafeUpdate;
import com.fr.config.holder.ValidateConfigManger;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.general.GeneralContext;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.stable.FCloneable;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableDataConfig extends Configuration implements FCloneable, SafeUpdate {
    private ObjectMapConf<Map<String, TableData>> tableDatas = Holders.objMap(new LinkedHashMap<String, TableData>(), String.class, TableData.class, true);
    /**
     * Volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * half-built instance.
     */
    private static volatile TableDataConfig tableDataConfig = null;

    public static TableDataConfig getInstance() {
        if (tableDataConfig == null) {
            synchronized (TableDataConfig.class) {
                // The second null check inside the lock makes sure that only one instance is
                // fetched and only one plugin listener is registered, even when threads race here.
                if (tableDataConfig == null) {
                    tableDataConfig = ConfigContext.getConfigInstance(TableDataConfig.class);
                    GeneralContext.listenPluginRunningChanged(new PluginEventListener() {
                        @Override
                        public void on(PluginEvent event) {
                            ValidateConfigManger.getInstance().validateConfig(TableDataConfig.class);
                        }
                    }, new PluginFilter() {
                        @Override
                        public boolean accept(PluginContext context) {
                            // Plugins whose context does not contain this provider key are
                            // filtered out, so they never trigger a revalidation.
                            return context.contain("TableDataDefineProvider");
                        }
                    });
                }
            }
        }
        return tableDataConfig;
    }

    public TableDataConfig() {

    }

    @Override
    public String getNameSpace() {
        return "TableDataConfig";
    }

    /**
     * 设置表单内置数据表
     */
    public void setTableDatas(Map<String, TableData> tableDatas) {
        // The existing entries are cleared before the argument is read, so the call replaces the
        // contents and does not merge with them. The argument must not be null.
        safeRemoveAll();
        for (String key : tableDatas.keySet()) {
            // Entries are copied one at a time into the holder, so later changes to the caller's
            // map do not reach this configuration.
            this.tableDatas.put(key, tableDatas.get(key));
        }
    }

    /**
     * 获取内置针对表数据
     *
     * @return 内置的表数据
     */
    public Map<String, TableData> getTableDatas() {
        return tableDatas.get();
    }

    /**
     * 删除内置数据表
     *
     * @param tableDataName 内置数据表名
     */
    public void removeTableData(String tableDataName) {
        tableDatas.remove(tableDataName);
    }

    /**
     * 删除所有的内置数据表
     */
    public void removeAllTableData() {
        safeRemoveAll();
    }

    /**
     * 根据标名称返回相应的数据表
     *
     * @param tableDataName 数据表
     * @return 数据表
     */
    public TableData getTableData(String tableDataName) {
        return (TableData) tableDatas.get(tableDataName);
    }

    /**
     * 增加内置数据表
     *
     * @param tableDataName 数据表名称
     * @param tableData     数据表
     */
    public void addTableData(String tableDataName, TableData tableData) {
        tableDatas.put(tableDataName, tableData);
    }

    /**
     * 为数据表改名
     *
     * @param oldName     旧的名称
     * @param newName     新的名称
     */
    public void renameTableData(String oldName, String newName) {
        // Renaming a name that does not exist does nothing, and no error is raised.
        if (tableDatas.containsKey(oldName)) {
            tableDatas.rename(oldName, newName);
        }
    }

    /**
     * 返回指定名称的数据集的索引
     *
     * @param tableDataName 数据集名称
     * @return 索引
     */
    public int getTableDataIndex(String tableDataName) {
        // The index follows the holder's key order. With entries added as "a" and then "b", "b"
        // gets index 1.
        return tableDatas.indexOf(tableDataName);
    }

    /**
     * 按索引获取数据表
     *
     * @param i 索引
     * @return 数据表
     */
    public TableData get(int i) {
        return (TableData) tableDatas.get(i);
    }

    /**
     * 克隆
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TableDataConfig dsc = (TableDataConfig) super.clone();
        // super.clone is shallow, so the holder is replaced with its own clone. Without this, the
        // copy and the original would share one holder object.
        dsc.tableDatas = (ObjectMapConf<Map<String, TableData>>) tableDatas.clone();
        return dsc;
    }

    /**
     * 删除所有的数据集
     */
    @Override
    public void safeRemoveAll() {
        // The keys are copied to an array first, so the loop removes entries through the holder
        // without iterating the key set it is shrinking.
        Object[] os = tableDatas.get().keySet().toArray();
        for (int i = 0; i < os.length; i++) {
            tableDatas.remove(os[i]);
        }
    }
}
