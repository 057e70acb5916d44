package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 资源路径转换
 */
public interface ResourcePathTransformer extends Mutable {

    /**
     * 是否转换该路径
     *
     * @param path 路径
     * @return 是否
     */
    boolean accept(String path);

    /**
     * 转换路径
     *
     * @param path 路径
     * @return 新路径
     */
    String transform(String path);
}
