/*
 * Recoverable task whose execute does nothing; subclasses put element removal in undo, which runs
 * on rollback.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.hotdeploy.RecoverableTask;

/**
 * 可恢复任务 执行时不做任何操作 回滚时由子类完成元素移除
 */
abstract class RemoveTask implements RecoverableTask {
    @Override
    public void execute() {

    }

    @Override
    public abstract void undo();
}
