package com.fr.update.base;

import java.util.List;

/**
 * Z升级的执行与维护单元
 *
 * 任务读取:
 * 每个任务文件夹下通过[update.properties]进行任务的定义与加载
 */
public interface UpdateUnit {
    /**
     * 读取该单元下的任务列表
     *
     * @return 任务配置列表. 若无任务则返回空的任务列表
     */
    List<UpdateTaskAttr> read();

    /**
     * 获取单元所在路径
     *
     * @return 单元所在路径
     */
    String getPath();

    /**
     * 销毁单元
     *
     * @return 是否成功摧毁
     */
    boolean delete();
}
