/*
 * Supplies empty execute and undo, so a subclass overrides only the step it needs.
 */
package com.fr.plugin.context.adaptor;

import com.fr.plugin.context.hotdeploy.RecoverableTask;

public abstract class RecoverableTaskAdaptor implements RecoverableTask {

    @Override
    public void execute() {/*do nothing*/}

    @Override
    public void undo() {/*do nothing*/}

}
