package com.fr.json;

import java.io.Serializable;

/**
 * 可以展开遍历的JSON容器
 *
 * @param <T> 元素类型
 */
public interface JSONExpandable<T> extends Iterable<T>, Serializable {
}
