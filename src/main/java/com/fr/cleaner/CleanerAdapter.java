/*
 * Gives every CleanerProvider operation an empty body, so a subclass overrides only the operations
 * it needs and the others do nothing.
 */
package com.fr.cleaner;

public abstract class CleanerAdapter implements CleanerProvider {
    @Override
    public void cleanDirt() {
    }

    @Override
    public void clean(String key) {
    }

    @Override
    public void cleanAll() {
    }

    @Override
    public void registryToClear(String key) {
    }

    @Override
    public void unregister(String key) {
    }

    @Override
    public void unregisterAll() {
    }
}
