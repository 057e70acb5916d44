/*
 * Makes undo conditional: the final undo calls undo0 only when the subclass's isSame returns true.
 * execute is left for subclasses to supply.
 */
package com.fr.plugin.context.adaptor;

import com.fr.plugin.context.hotdeploy.RecoverableTask;

/**
 * 热部署任务
 */
public abstract class RecoverableInnerTask implements RecoverableTask {

    @Override
    public final void undo() {
        if (isSame()) {
            undo0();
        }
    }

    protected abstract boolean isSame();

    protected abstract void undo0();

}
