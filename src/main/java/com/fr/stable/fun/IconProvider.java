package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import java.util.Map;

/**
 * 插件提供的图标
 */
public interface IconProvider extends Mutable {

    /**
     * 图标名与路径
     *
     * @return 映射
     */
    Map<String, String> map4Icons();
}
