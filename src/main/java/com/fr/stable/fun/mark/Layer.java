package com.fr.stable.fun.mark;

/**
 * 有层级的插件接口, 同一位置有多个时取层级最高的
 */
public interface Layer {

    /**
     * 层级, 默认实现为-1
     *
     * @return 层级
     */
    int layerIndex();
}
