/*
 * Gives every RepositoryEventListener callback an empty body, so a subclass overrides only the
 * before and after hooks it cares about while the rest do nothing when events are fired.
 */
package com.fr.io.base.listener;

public abstract class BaseRepositoryEventListener implements RepositoryEventListener {
    @Override
    public void beforeMasked() {
    }

    @Override
    public void afterMasked() {
    }

    @Override
    public void beforeSwitched() {
    }

    @Override
    public void afterSwitched() {
    }

    @Override
    public void beforeAttached() {
    }

    @Override
    public void afterAttached() {
    }

    @Override
    public void beforeOffered() {
    }

    @Override
    public void afterOffered() {
    }

    @Override
    public void beforeDiscarded() {
    }

    @Override
    public void afterDiscarded() {
    }
}
