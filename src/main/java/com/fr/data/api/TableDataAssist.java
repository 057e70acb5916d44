/*
 * Looks up table data by name, first in the data source stored on the calculator under
 * TableDataSource.KEY and then in the global TableDataConfig. The global lookup goes through
 * findTableDataRecursion, which tries the full name and then shorter underscore prefixes. Only a
 * result from the global lookup is cloned before it is returned; a hit in the given data source is
 * returned as found.
 */
package com.fr.data.api;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.TableDataConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;

/**
 * 按照TableDataSource-->TemplateDataSource-->TableDataConfig 的顺序取TableData并获取DataModel
 */
public class TableDataAssist {
    /**
     * 将从计算器拿到的函数封装到TableData对象中。并返回。
     *
     * @param cal      计算器上下文.
     * @param tableName 表名字.
     * @return table data.
     */
    public static TableData getTableData(CalculatorProvider cal, String tableName) {
        // A null calculator gives null without consulting TableDataConfig.
        if(cal == null) {
            return null;
        }
        // The attribute may be null; the overload then goes straight to the global lookup.
        return getTableData((TableDataSource) cal.getAttribute(TableDataSource.KEY), tableName);
    }

    public static TableData getTableData(TableDataSource ds, String tableName) {
        // Blank names return null before any lookup.
        if (StringUtils.isBlank(tableName)) {
            return null;
        }

        TableData table = null;
        if (ds != null) {
            table = ds.getTableData(tableName);
        }

        // Only a name missing from the given source falls back to TableDataConfig.
        if (table == null) {//从数据源管理拿TableData
            table = findTableDataRecursion(tableName, new Finder() {
                @Override
                public TableData findTableData(String name) {
                    return TableDataConfig.getInstance().getTableData(name);
                }
            });

            // On CloneNotSupportedException the error is logged and the uncloned configured
            // instance is returned.
            try {
                table = table == null ? null : (TableData) table.clone();
            } catch (CloneNotSupportedException exp) {
                FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
            }
        }

        return table;
    }

    /**
     * Lookup strategy for findTableDataRecursion: it maps a name to table data, or to null when
     * nothing is found.
     */
    public interface Finder {
        TableData findTableData(String insideName);
    }

    public static TableData findTableDataRecursion(String insideName, Finder finder) {

        // A null name returns the shared empty table data instead of null.
        if (insideName == null) {
            //生成无字段的空数据集表假装找到，不然切记别后面用啊
            return TableData.EMPTY_TABLEDATA;
        }

        // 先找最长的，全名能找到就拿名字拿
        TableData longerParent = finder.findTableData(insideName);
        // If the full name misses, prefixes are tried shortest first, and the last segment is
        // never included: for "a_b_c" it tries "a" and then "a_b", and returns the first hit.
        if (longerParent == null) {
            String[] segs = insideName.split("_");
            int j = segs.length - 1;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < j; i++) {
                if (i == 0) {
                    builder.append(segs[i]);
                } else {
                    builder.append("_").append(segs[i]);
                }

                TableData parent = finder.findTableData(builder.toString());
                if (parent != null) {
                    return parent;
                }
            }
        } else {
            return longerParent;
        }

        // Null when neither the full name nor any prefix is found; a name with no underscore has
        // no prefixes to try.
        return null;
    }
}
