package com.fr.compatible;

/**
 * 版本区分信息存储构造器，需要根据不同jdk版本实现不同信息伺服
 *
 * @param <T> 存储信息载体
 * @param <K> 最终目标容器
 */
public interface VersionRelatedStoreBuilder<T, K> {

    /**
     * Adds between start and end apply only to that version. Adds outside any start apply to every
     * version.
     */
    VersionRelatedStoreBuilder<T, K> start(Version version);

    VersionRelatedStoreBuilder<T, K> add(T t);

    VersionRelatedStoreBuilder<T, K> end();

    K build();
}
