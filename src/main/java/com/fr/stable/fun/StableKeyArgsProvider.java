package com.fr.stable.fun;

import com.fr.module.StableKey;
import com.fr.stable.fun.mark.Mutable;

import java.util.List;

/**
 * Supplies one StableKey together with the argument list registered for it.
 */
public interface StableKeyArgsProvider<T> extends Mutable {

    /**
     * 父节点的XML tag
     */
    String XML_TAG = "StableKeyArgsProvider";

    /***
     * 当前接口级别
     */
    int LEVEL = 1;

    /**
     * 获得StableKey
     * @return key
     */
    StableKey<T> getKey();

    /**
     * 获得key的参数
     * @return 参数
     */
    List<T> getArgs();
}
