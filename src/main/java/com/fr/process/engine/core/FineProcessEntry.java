/*
 * Child-side main class started by FineJavaProcessFactory for typed processes. It opens an event
 * pipe over standard input and output, answers the parent's INIT_PROCESS_ENTRY with a
 * CarryMessageEvent and exits on DESTROY, then runs the real entry class's main, and fires INITED
 * only after that main returns.
 */
package com.fr.process.engine.core;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.log.FineLoggerFactory;
import com.fr.process.engine.ProcessEntry;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FineProcessEntry implements ProcessEntry {
    public static void main(String[] args) {
        FineProcessEntry entry = new FineProcessEntry();
        entry.beforeStart();
        entry.run(args);
        entry.afterStart();
    }

    @Override
    public void run(String[] args) {
        // 需要将主类(最后一个参数)从实际的主函数输入值中(arg)剔除
        String [] realArgs = new String[args.length - 1];
        // Example: args a, b, pkg.Main give realArgs a, b and launch pkg.Main; at least one
        // argument is required, or the array length goes negative.
        System.arraycopy(args, 0, realArgs, 0, args.length - 1);
        try {
            //获得实际需启动的进程类
            Class clazz = Class.forName(args[args.length - 1]);
            Method mainMethod = clazz.getMethod("main", String[].class);
            // The array is wrapped in Object[] so invoke passes it as the single String[]
            // parameter instead of spreading it; the receiver is ignored for a static main.
            mainMethod.invoke(clazz, new Object[] {realArgs});
        } catch (ClassNotFoundException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        } catch (NoSuchMethodException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        } catch (IllegalAccessException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        } catch (InvocationTargetException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void beforeStart() {
        // Must run before the listeners below: createPipe installs this pipe as the parent pipe,
        // and otherwise getParentPipe returns one that ignores listeners.
        FineProcessEventPipe.createPipe();
        FineProcessContext.getParentPipe().listen(FineProcessEngineEvent.INIT_PROCESS_ENTRY, new Listener<Null>() {
            @Override
            public void on(Event event, Null obj) {
                // Replies with the part of the runtime name before the first '@'.
                FineProcessContext.getParentPipe().fire(new CarryMessageEvent(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]));
            }
        });
        FineProcessContext.getParentPipe().listen(FineProcessEngineEvent.DESTROY, new Listener<Null>() {
            @Override
            public void on(Event event, Null obj) {
                System.exit(0);
            }
        });

    }

    @Override
    public void afterStart() {
        FineProcessContext.getParentPipe().fire(FineProcessEngineEvent.INITED);
    }

}
