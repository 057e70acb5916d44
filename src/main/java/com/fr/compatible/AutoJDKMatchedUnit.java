package com.fr.compatible;

import com.fr.compatible.base.ConstructorArg;

import org.jetbrains.annotations.Nullable;

/**
 * A typed unit whose construction arguments are loaded per JDK version through buildArgs before
 * get is called.
 */
public interface AutoJDKMatchedUnit<T> {
    /**
     *
     * @return 0参
     */
    T get();

    /**
     * 加载参数
     *
     * @param version 注意版本区分
     * @param args    可能存在顺序调整需求，比如jdk8的class和构造参数和jdk11就不一样
     * @return 当前单元
     */
    AutoJDKMatchedUnit<T> buildArgs(Version version, ConstructorArg... args);

    /**
     * 用于获取单个构造参数
     *
     * @param fieldName 字段名或方法名等
     * @return 具体参数
     */
    @Nullable
    T get(Object fieldName);
}
