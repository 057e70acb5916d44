/*
 * Serializable node feature: its kind comes from the Type enum, get returns a value of type T, and
 * compareTo weighs it against another trait with the same type parameters and returns a result of
 * type R.
 */
package com.fr.cluster.core;

import java.io.Serializable;

/**
 * 集群中节点特征抽象类.
 *
 */
public interface NodeTrait<T, R> extends Serializable {

    /**
     * 集群特征类型.
     */
    enum Type {
        JAR, UUID, START_TIME, PRODUCT_VERSION, ADDRESS, CLASSES, CONSISTENCE
    }

    /**
     * @return 返回特征的类型
     */
    Type traitType();

    /**
     * @return 返回特征的值
     */
    T get();

    /**
     * @return 比较当前节点的特征与另一特征是否相等了
     */
    R compareTo(NodeTrait<T, R> trait);

}
