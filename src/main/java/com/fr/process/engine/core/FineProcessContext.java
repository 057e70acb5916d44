/*
 * Static registry of child processes by FineProcessType, plus the single pipe this process uses to
 * talk to its own parent. FineJavaProcessFactory registers typed children, FineProcessHeartBeat
 * walks the registry, and FineProcessEntry installs the parent pipe through
 * FineProcessEventPipe.createPipe. Until a real parent pipe is set, a pipe that ignores every call
 * is returned, so events from a process without a parent are silently dropped.
 */
package com.fr.process.engine.core;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.process.FineProcess;
import com.fr.process.FineProcessType;
import com.fr.process.ProcessEventPipe;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FineProcessContext {

    private static final ProcessEventPipe EMPTY_PROCESS_EVENT_PIPE = new ProcessEventPipe() {
        @Override
        public void close() {

        }

        @Override
        public String info() {
            return null;
        }

        @Override
        public <T> void fire(Event<T> event) {

        }

        @Override
        public <T> void syncFire(Event<T> event) {

        }

        @Override
        public <T> void listen(Event<T> event, Listener<T> listener) {

        }
    };

    /**
     * Concurrent map, so the heartbeat thread can iterate while other threads register or remove
     * processes.
     */
    private static final Map<FineProcessType, FineProcess> PROCESS_POLL = new ConcurrentHashMap<FineProcessType, FineProcess>();
    private static ProcessEventPipe parentProcessEventPipe = EMPTY_PROCESS_EVENT_PIPE;

    public static void register(FineProcessType type, FineProcess process) {
        // A later process under an equal type replaces the earlier one without destroying it.
        PROCESS_POLL.put(type, process);
    }

    public static FineProcess unregister(FineProcessType type) {
        FineProcess process = PROCESS_POLL.remove(type);
        // The type must be registered; removal also destroys the process, closing its pipe first.
        process.destroy();
        return process;
    }

    public static FineProcess getProcess(FineProcessType type) {
        return PROCESS_POLL.get(type);
    }

    /**
     * 返回所有已注册的进程的标识
     *
     * @return 所有已注册的进程的标识
     */
    public static Set<FineProcessType> processTypes() {
        // A live view of the keys: later registrations and removals show through it.
        return PROCESS_POLL.keySet();
    }

    public static ProcessEventPipe getParentPipe() {
        if (parentProcessEventPipe == null) {
            return EMPTY_PROCESS_EVENT_PIPE;
        }
        return parentProcessEventPipe;
    }

    public static void setParentPipe(ProcessEventPipe parentProcessEventPipe) {
        // The previous pipe is closed before it is replaced; the initial empty pipe ignores close.
        if (FineProcessContext.parentProcessEventPipe != null) {
            FineProcessContext.parentProcessEventPipe.close();
        }
        FineProcessContext.parentProcessEventPipe = parentProcessEventPipe;
    }

    /**
     * 清理所有进程
     */
    public static void clearProcess() {
        Set<Map.Entry<FineProcessType, FineProcess>> entries = PROCESS_POLL.entrySet();
        Iterator<Map.Entry<FineProcessType, FineProcess>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            // Each process is destroyed before its entry is removed through the iterator.
            iterator.next().getValue().destroy();
            iterator.remove();
        }
    }
}
