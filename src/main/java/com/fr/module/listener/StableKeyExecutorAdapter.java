/*
 * No-op StableKeyExecutor, so a subclass can override only start or only end.
 */
package com.fr.module.listener;

import java.util.List;

public class StableKeyExecutorAdapter<T> implements StableKeyExecutor<T> {

    @Override
    public void start(List<T> args) throws Exception {

    }

    @Override
    public void end(List<T> args) throws Exception {

    }
}
