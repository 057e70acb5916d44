/*
 * Runs every launch task from the loader once per process on a single background thread. run
 * submits work only while the state is NOT_RUN. The submitted task then moves NOT_RUN to RUNNING
 * by compare-and-set, so even two quick calls that both submit run the work once. Before the tasks
 * start, any scheduled job named localTask in group updateTask is removed.
 */
package com.fr.update.runner;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.third.v2.org.quartz.JobKey;
import com.fr.update.ResourceUpdateBridge;
import com.fr.update.base.FineUpdateUnit;
import com.fr.update.task.UpdateTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class LaunchTaskRunner extends ScheduleTaskRunner {

    public static final String JOB_NAME = "localTask";

    private static final ExecutorService SERVICE =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(JOB_NAME, true));

    private static final AtomicReference<TaskState> TASK_STATE =
            new AtomicReference<TaskState>(TaskState.NOT_RUN);

    @Override
    public void run() {
        if (TASK_STATE.get() == TaskState.NOT_RUN) {
            SERVICE.execute(new LaunchTask());
        }
    }

    private void cleanDirtyData() {
        clearIfExist(new JobKey(JOB_NAME, ClearTaskRunner.JOB_GROUP));
    }

    private void doRun() throws Exception {
        FineUpdateUnit.makeIfAbsent();
        // Tasks run in loader order. An exception from any step stops the remaining tasks and is
        // logged by LaunchTask.
        for (UpdateTask task : ResourceUpdateBridge.getInstance().getLoader().launchTasks()) {
            task.before();
            task.execute();
            task.finish();
        }
    }

    private enum TaskState {
        NOT_RUN,
        RUNNING,
        HAS_RUN
    }

    private class LaunchTask implements Runnable {

        @Override
        public void run() {
            if (TASK_STATE.compareAndSet(TaskState.NOT_RUN, TaskState.RUNNING)) {
                try {
                    cleanDirtyData();
                    doRun();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    // This is set even after a failure, so later run calls do not retry the launch
                    // work.
                    TASK_STATE.set(TaskState.HAS_RUN);
                }
            }
        }
    }
}
