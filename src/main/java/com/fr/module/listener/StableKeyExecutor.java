package com.fr.module.listener;

import java.util.List;

/**
 * 与StableKey结合 完成模块自身的注册工作
 *
 */
public interface StableKeyExecutor<T> {

    /**
     * 对给定参数执行开始动作
     */
    public void start(List<T> args) throws Exception;

    /**
     * 对给定参数执行结束动作，还原start中的修改
     */
    public void end(List<T> args) throws Exception;
}
