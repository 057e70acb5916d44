package com.fr.stable.collections.graph;

import java.util.List;

/**
 * 可以依赖其他对象的对象，依赖关系按名字描述，用于构建{@link DependencyGraph}
 */
public interface Dependent {

    /**
     * @return 本对象的名字
     */
    String getName();

    /**
     * @return 依赖的对象的名字，没有依赖时可以为null或空
     */
    List<String> getDependency();
}
