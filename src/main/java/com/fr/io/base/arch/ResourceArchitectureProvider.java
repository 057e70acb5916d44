package com.fr.io.base.arch;

import com.fr.io.monitor.ResourceEntry;
import com.fr.io.repository.ResourceRepository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 文件架构接口
 */
public interface ResourceArchitectureProvider extends Serializable {

    /**
     * 获取依赖的资源仓库
     *
     * @return ResourceRepository
     */
    ResourceRepository getDependency();

    /**
     * 获取根节点
     *
     * @return 根节点
     */
    ResourceEntry getRoot();

    /**
     * 刷新某个节点，刷新它的MD5和所有子属性
     *
     * @param path 相对工程路径
     * @return 是否刷新成功
     */
    boolean refresh(String path);

    /**
     * 新增节点。不仅是刷新节点自己还要刷新父节点的子关系
     *
     * @param path 相对工程路径
     */
    void add(String path);

    /**
     * 删除节点。刷新父节点的子关系
     *
     * @param path 相对工程路径
     */
    void remove(String path);

    /**
     * 获取路径下的资源项
     *
     * @param path 相对工程路径
     * @return 资源项
     */
    ResourceEntry get(String path);

    /**
     * 对比差异，获取于other不同（或other不带有）的叶子
     *
     * @param other 另一个文件architecture
     * @return 差异二进制文件集合
     */
    List<DiffElement> diff(ResourceArchitectureProvider other);

    /**
     * 获取所有模块的所有叶子结点Map
     *
     * @return 叶子结点
     */
    Map<String, ResourceEntry> getLeafs();

    /**
     * 获取修改监听器
     *
     * @return 修改监听器
     */
    ModificationMonitorProvider getMonitor();

    /**
     * 获取当前架构的state，用于和其他架构做粗略对比
     *
     * @return 架构状态
     */
    long getState();

    /**
     * destroy
     */
    void destroy();
}
