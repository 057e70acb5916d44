/*
 * Runs a TimeoutExecution on a shared cached pool and waits up to the execution's timeout, in
 * milliseconds, for its result. Interruption and task failure are logged and rethrown. On timeout
 * the task is cancelled, its cleanup runs, and the exception stored on the execution is thrown.
 */
package com.fr.data.impl.restriction;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.impl.TimeoutExecution;
import com.fr.log.FineLoggerFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimeoutExecutor {
    /**
     * A cached pool starts a new thread whenever no idle one is free, so concurrent queries do not
     * queue behind each other.
     */
    private static ExecutorService executorService = Executors.newCachedThreadPool(new NamedThreadFactory("TimeoutExecutor",true));
    public static <T> T execute( TimeoutExecution<T> execution) throws Exception{
        Callable<T> callable = new Callable<T>() {
            @Override
            public T call() throws Exception {
                return execution.execute();
            }
        };
        FutureTask<T> task = new FutureTask<T>(callable);
        executorService.execute(task);
        try {
            // A failure inside execute arrives wrapped in an ExecutionException.
            return task.get(execution.getTimeout(), TimeUnit.MILLISECONDS);
        } catch(InterruptedException | ExecutionException e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }catch (TimeoutException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            try {
                execution.cancel();
            } catch (Exception e1) {
                FineLoggerFactory.getLogger().error("task cancel failed.", e1);

            }finally {
                // Runs whether or not cancel succeeded.
                execution.clear4Timeout();
            }
            // Callers see the execution's stored exception, not the TimeoutException.
            throw execution.getException();
        }
    }

}
