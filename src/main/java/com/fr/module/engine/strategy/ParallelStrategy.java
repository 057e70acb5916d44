/*
 * Starts a module and its children at the same time on a private thread pool, and stops them the
 * same way. Each call submits one task per child plus one for the module itself, then blocks on a
 * latch sized to that count until every task has finished. Exceptions thrown inside tasks stay on
 * the pool threads; instead, the pool forwards fatal lifecycle errors as a LifecycleErrorEvent.
 * Stopping shuts the pool down and drops the lazy value that holds it.
 */
package com.fr.module.engine.strategy;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.engine.event.LifecycleErrorEvent;
import com.fr.stable.lifecycle.FineLifecycleFatalError;
import com.fr.value.ClearableLazyValue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

class ParallelStrategy extends AbstractInvokeSubStrategy {
    /**
     * The pool is built on the first getValue call, with an unbounded queue so that execute does
     * not reject tasks while the pool is running.
     */
    private ClearableLazyValue<ExecutorService> pool = new ClearableLazyValue<ExecutorService>() {
        @Override
        @NotNull
        protected ExecutorService compute() {
            // Core and maximum size are both the processor count; with 8 processors, at most 8
            // tasks run at once and the rest wait in the queue.
            int max = Runtime.getRuntime().availableProcessors();
            return new ThreadPoolExecutor(max, max, 0, TimeUnit.MILLISECONDS,
                    // never reject
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory("ParallelStrategy")) {

                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    super.afterExecute(r, t);
                    // Errors thrown by a task do not reach the thread that submitted it, so fatal
                    // lifecycle errors are handed to listeners of LifecycleErrorEvent.SELF.
                    if (t instanceof FineLifecycleFatalError) {
                        EventDispatcher.fire(LifecycleErrorEvent.SELF, (FineLifecycleFatalError) t);
                    }
                }
            };
        }
    };

    @Override
    public void doStart(final Activator self, List<Module> subs) {
        // One count per child plus one for the module itself: three children give a count of 4,
        // and await returns only after all four tasks have counted down.
        final CountDownLatch countDownLatch = new CountDownLatch(subs.size() + 1);

        for (final Module sub : subs) {
            // Children do not wait for the module itself to start; a child not marked
            // AutoInvokeByParent is skipped by startSub, but its task still counts down.
            pool.getValue().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        startSub(sub);
                    } finally {
                        // Counting down in finally keeps a task that throws from leaving await
                        // blocked.
                        countDownLatch.countDown();
                    }
                }
            });
        }

        pool.getValue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // self.start runs on a pool thread, not on the caller's thread.
                    self.start();
                } finally {
                    countDownLatch.countDown();
                }
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void stop(final Activator self, List<Module> subs, final Listener<Null> callback) {
        // 没有子模块时直接停止自身
        if (subs == null || subs.isEmpty()) {
            // With no children, the overriding stopSelf below runs on the caller's thread and
            // shuts the pool down before stopping the module.
            stopSelf(self, callback);
            return;
        }

        // Same sizing as in doStart: one count per child plus one for the module itself.
        final CountDownLatch countDownLatch = new CountDownLatch(subs.size() + 1);

        for (final Module sub : subs) {
            pool.getValue().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopSub(sub);
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            });
        }

        // 自身的停止也交给线程池与子模块并行执行
        pool.getValue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls the inherited stopSelf, not the override below, so the pool is not
                    // shut down from inside one of its own tasks; the callback therefore runs on a
                    // pool thread.
                    ParallelStrategy.super.stopSelf(self, callback);
                } finally {
                    countDownLatch.countDown();
                }
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Called after the parallel stop of self has also run, so the pool is released only once
        // all tasks are done.
        pool.getValue().shutdown();
        pool.drop();
    }


    /**
     * The pool is shut down and dropped before the module stops: tasks already submitted still run
     * but new ones are refused, and then the inherited stop runs the callback.
     */
    @Override
    void stopSelf(Activator self, Listener<Null> callback) {
        // not accept more task
        pool.getValue().shutdown();
        // the value released
        pool.drop();

        super.stopSelf(self, callback);
    }
}
