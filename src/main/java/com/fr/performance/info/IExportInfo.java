/*
 * Describes one export of a report by its type, duration and creation time, and can be ordered and
 * turned into JSON.
 */
package com.fr.performance.info;

import com.fr.json.JSONString;
import com.fr.json.JSONTransform;

/**
 * 导出信息: 导出类型与耗时
 */
public interface IExportInfo extends Comparable<IExportInfo>, JSONTransform, JSONString {

    long getExportTime();

    void setExportTime(long s);

    /**
     * 导出类型
     */
    String getType();

    void setType(String type);

    long getCreateTime();

    void setCreateTime(long s);
}
