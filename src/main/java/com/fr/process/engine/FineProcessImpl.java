/*
 * Fixed record of one started process, its event pipe, and the name and pid given by
 * FineJavaProcessFactory (both empty for untyped starts); liveness is left to FineProcessUtils.
 */
package com.fr.process.engine;

import com.fr.process.FineProcess;
import com.fr.process.ProcessEventPipe;

public class FineProcessImpl implements FineProcess {
    private final Process process;
    private final ProcessEventPipe eventPipe;
    private final String name;
    private final String pid;
    FineProcessImpl(Process process, ProcessEventPipe pipe, String name, String pid){
        this.process = process;
        this.eventPipe = pipe;
        this.name = name;
        this.pid = pid;
    }

    @Override
    public String pid() {
        return pid;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public ProcessEventPipe getPipe() {
        return eventPipe;
    }

    @Override
    public boolean isAlive() {
        return FineProcessUtils.isAlive(process);
    }

    @Override
    public void destroy() {
        // The pipe is closed before the process is destroyed, stopping its monitor and sender
        // first.
        eventPipe.close();
        process.destroy();
    }
}
