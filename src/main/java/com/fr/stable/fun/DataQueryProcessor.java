package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.xml.XMLable;

/**
 * 数据集查询的处理, 可提供分页时的计数语句, 随数据集一起读写
 */
public interface DataQueryProcessor extends Immutable, XMLable {

    /**
     * 新建一个同类的处理器, 用于读取到数据集中
     *
     * @return 处理器
     */
    DataQueryProcessor newInstance();

    /**
     * 计数语句, 为空时用默认的计数方式
     *
     * @return 计数语句
     */
    String getCountQuery();

    /**
     * Stores the count statement. An empty value means the default counting is used.
     */
    void setCountQuery(String countQuery);
}
