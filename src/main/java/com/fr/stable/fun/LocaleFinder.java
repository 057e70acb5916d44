package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 插件提供的国际化资源
 */
public interface LocaleFinder extends Mutable {

    /**
     * 国际化资源的路径
     *
     * @return 路径
     */
    String find();
}
