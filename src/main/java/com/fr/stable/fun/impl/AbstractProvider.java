/*
 * Gives providers an identity based on mark4Provider, which defaults to the concrete class's full
 * name. Both equals and hashCode derive from that mark, so two instances of the same class count
 * as equal.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Provider;

/**
 * 程序所有的Provider最好都继承该类
 *
 */
public abstract class AbstractProvider implements Provider {

    /**
     * 基于mark4Provider()计算hashCode.
     * <p>
     * <b>注意：继承者可以override，但务必和mark4Provider()一致</b>
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return mark4Provider().hashCode();
    }

    /**
     * 两个Provider的mark4Provider()相同即视为相等.
     * <p>
     * <b>注意：继承者可以override，但务必和mark4Provider()一致</b>
     *
     * @param o 待比较对象
     * @return 是否相等
     */
    @Override
    public boolean equals(Object o) {
        // Any Provider, even one that does not extend this class, is compared by its mark.
        // Non-Provider objects and null are never equal.
        if (o instanceof Provider) {
            return this.mark4Provider().equals(((Provider) o).mark4Provider());
        }
        return false;
    }

    /**
     * 提供类全路径名作为标识
     *
     * @return 类全路径名
     */
    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
