/*
 * Pairs a PipeFire for sending with a PipeMonitor for receiving over one process's byte streams.
 * createPipeBy serves the parent side, writing to a child's standard input and reading its
 * standard output; createPipe serves the child side over System.out and System.in and installs
 * itself as FineProcessContext's parent pipe. Monitors start inside the constructors, so listeners
 * can be added at any time.
 */
package com.fr.process.engine.core;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.process.ProcessEventPipe;
import com.fr.process.engine.PipeFire;
import com.fr.process.engine.PipeMonitor;
import com.fr.process.engine.pipe.FineProcessPipeFire;
import com.fr.process.engine.pipe.FineProcessPipeMonitor;

public class FineProcessEventPipe implements ProcessEventPipe {
    private PipeFire pipeFire;
    private PipeMonitor pipeMonitor;

    public static ProcessEventPipe createPipeBy(Process process) {
        return new FineProcessEventPipe(process);
    }

    public static ProcessEventPipe createPipe() {
        FineProcessEventPipe pipe = new FineProcessEventPipe();
        // Closes any parent pipe set earlier.
        FineProcessContext.setParentPipe(pipe);
        return pipe;
    }

    private FineProcessEventPipe(Process process) {
        pipeFire = new FineProcessPipeFire(process.getOutputStream());
        pipeMonitor = new FineProcessPipeMonitor(process.getInputStream());
        pipeMonitor.start();
    }

    private FineProcessEventPipe() {
        pipeFire = new FineProcessPipeFire(System.out);
        pipeMonitor = new FineProcessPipeMonitor(System.in);
        pipeMonitor.start();
    }

    @Override
    public <T> void listen(Event<T> event, Listener<T> listener) {
        pipeMonitor.listen(event, listener);
    }

    @Override
    public <T> void fire(Event<T> event) {
        pipeFire.fire(event);
    }

    @Override
    public <T> void syncFire(Event<T> event) {
        pipeFire.syncFire(event);
    }

    @Override
    public void close() {
        pipeMonitor.stop();
        pipeFire.stop();
    }

    @Override
    public String info() {
        return pipeMonitor.info();
    }
}
