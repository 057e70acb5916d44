package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 云中心站点地址的替换
 */
public interface SiteTransformer extends Mutable {

    /**
     * 是否替换该类站点
     *
     * @param kind 站点类别
     * @return 是否
     */
    boolean match(String kind);

    /**
     * 替换的地址
     *
     * @param kind 站点类别
     * @return 地址
     */
    String transform(String kind);

    /**
     * 替换的地址, 与类别无关
     *
     * @return 地址
     */
    String transform();
}
