package com.fr.common.util;

import java.util.Collection;

/**
 * 集合相关的小工具
 */
public class Collections {

    /**
     * Only static methods; no instances.
     */
    private Collections() {
    }

    /**
     * 集合是否为空，null也视作空
     *
     * @param collection 集合
     * @return 为null或者没有元素时返回true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
