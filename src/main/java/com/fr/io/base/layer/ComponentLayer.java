package com.fr.io.base.layer;

/**
 * Layer层，比如有进行数据装饰的SyncLayer
 * 比如有进行CachedIO的CacheLayer
 * 比如有进行基础IO功能的ArchLayer
 *
 * @param <T>
 */
public interface ComponentLayer<T> {


    /**
     * The object this layer offers to its callers.
     */
    T entrance();

    /**
     * 启用该逻辑层
     */
    void activate();

    /**
     * 挂起该逻辑层，这种挂起应该是一个相对的概念
     */
    void passive();

    /**
     * 构建整个Layer层，首次创建Layer时进行的基础资源申请与创建
     *
     * @throws Exception 构建异常
     */
    void construct() throws Exception;

    /**
     * 毁灭掉整个Layer层，应该要同时进行挂起的，而这个被置于子类中。
     *
     * @throws Exception 毁灭异常
     */
    void destruct() throws Exception;
}
