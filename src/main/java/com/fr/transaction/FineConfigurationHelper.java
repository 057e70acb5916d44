/*
 * Runs configuration changes inside a transaction when none is open for the current transactor's
 * resource key, and otherwise adds them to the transaction already open. update wraps a Worker in
 * a WorkerFacade and hands it to modify. On the outer path, modify locks on the first target class
 * and lets a retryer make up to ten attempts. Each attempt syncs, begins the transaction, merges
 * the worker's callbacks and targets into lists held by SyncManager, runs the worker, checks
 * beforeCommit and commits. After resources are released, afterCommit callbacks fire and the
 * targets are revalidated with AFTER_EDIT and AFTER_DONE events; a failure rolls back, fires
 * afterRollback and revalidates the targets.
 */
package com.fr.transaction;

import com.fr.config.ConfigEvent;
import com.fr.config.Configuration;
import com.fr.config.TransactionEvent;
import com.fr.config.holder.CheckedKey;
import com.fr.config.holder.ValidateConfigManger;
import com.fr.config.utils.Configs;
import com.fr.config.utils.ResidentCacheInterestKeys;
import com.fr.config.utils.SyncUtils;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.retry.Attempt;
import com.fr.retry.RetryListener;
import com.fr.retry.Retryer;
import com.fr.retry.RetryerBuilder;
import com.fr.retry.StopStrategies;
import com.fr.retry.WaitStrategies;
import com.fr.stable.ArrayUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *  resolve the transaction about the <code>Configuration</code>
 * </pre>
 *
 */
public class FineConfigurationHelper implements ConfigurationHelper {

    @Override
    public boolean update(Worker worker) {
        // Adapts the Worker so both entry points share one transaction path; the target classes
        // are read once, when the facade is built.
        return modify(new WorkerFacade(worker.targets()) {
            @Override
            public void run() {
                worker.run();
            }
        });
    }

    /**
     * Asks each callback in list order; the first one that returns false stops the loop and
     * throws, which the caller's catch turns into a rollback.
     */
    private void fireBeforeCommit(List<WorkerCallBack> callbacks) {
        assert callbacks != null;
        for (WorkerCallBack callBack : callbacks) {
            if (!callBack.beforeCommit()) {
                FineLoggerFactory.getLogger().info("do not pass the check before commit");
                throw new RuntimeException();
            }
        }
    }

    /**
     * Picks the monitor that serialises outer transactions: Configurations.class for a null
     * worker, Configuration.class when there are no targets, otherwise the first target class. So
     * workers whose first targets differ can run at the same time, while all workers without
     * targets share one lock.
     */
    private Class getUpdateLock(Worker w) {
        if (w == null) {
            return Configurations.class;
        }
        Class[] clz = w.targets();
        if (clz == null || clz.length == 0) {
            return Configuration.class;
        }
        return clz[0];
    }

    private void fireBeforeDone() {
        EventDispatcher.fire(TransactionEvent.BEFORE_DONE);
    }

    private void fireAfterDone(Class<? extends Configuration> clazz) {
        EventDispatcher.fire(TransactionEvent.AFTER_DONE, clazz);
    }

    @Override
    public boolean modify(final WorkerFacade worker) {
        // A nested call finds a transaction already bound to the transactor's key and takes the
        // else branch to join it.
        if (!SyncManager.isTransactionOpen(TransactorFactory.getTransactor().getTransactionResourceKey())) {
            synchronized (getUpdateLock(worker)) {
                // Retries on any Exception, up to 10 attempts with a fixed 500 ms wait; after an
                // attempt that threw, the listener calls SyncUtils.reset().
                Retryer retryer = RetryerBuilder.newBuilder()
                        .withRetryListener(new RetryListener() {
                            @Override
                            public <V> void onRetry(Attempt<V> attempt) {
                                if (attempt.hasException()) {
                                    SyncUtils.reset();
                                }
                            }
                        })
                        .retryIfExceptionOfType(Exception.class)
                        .withStopStrategy(StopStrategies.stopAfterAttempt(10))
                        .withWaitStrategy(
                                WaitStrategies.fixedWait(500, TimeUnit.MILLISECONDS)).build();
                Callable callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        Transactor transactor = TransactorFactory.getTransactor();
                        ConnectionHolder connectionHolder = transactor.getConnectionHolder();
                        // These stay null until set, and the catch and finally blocks check them
                        // to tell how far the attempt got.
                        Set<Class<? extends Configuration>> targets = null;
                        List<WorkerCallBack> callBacks = null;
                        Map<CheckedKey, Object> checkKey = null;
                        // Fired before sync and begin, so it fires once per attempt, retries
                        // included.
                        fireBeforeDone();
                        try {
                            SyncUtils.sync();
                            transactor.begin(connectionHolder);
                            if (!worker.getCallBacks().isEmpty()) {
                                mergeCallbacks(worker.getCallBacks());
                            }
                            // Both merges throw IllegalArgumentException when their SyncManager
                            // resource is absent, and that exception reaches the catch below and
                            // rolls back.
                            mergeTargets(worker.targets());
                            worker.run();
                            callBacks = getAllCallBacks();
                            assert callBacks != null;
                            // A false beforeCommit throws here, so commit is skipped.
                            fireBeforeCommit(callBacks);
                            transactor.commit(connectionHolder);
                        } catch (Throwable e) {
                            // Any Throwable, including one from the worker, rolls back. callBacks
                            // is still null if the failure came before getAllCallBacks, and
                            // fireAfterRollBack then reads the list itself.
                            transactor.rollback(connectionHolder);
                            fireAfterRollBack(callBacks);
                            // Each target merged before the failure is passed to validateConfig,
                            // and pending resident-cache keys are cleared, before the error is
                            // rethrown wrapped in ConfigException.
                            targets = (Set<Class<? extends Configuration>>) SyncManager.getResource(TransactionConstants.NOTIFY_KEY);
                            if (targets != null) {
                                for (Class<? extends Configuration> c : targets) {
                                    ValidateConfigManger.getInstance().validateConfig(c);
                                }
                            }
                            ResidentCacheInterestKeys.clear();
                            throw new ConfigException(e);
                        } finally {
                            // Targets and the check-key map are read before close and release run,
                            // so the later steps get the values collected in this attempt; on
                            // success, targets is fetched here.
                            if (targets == null) {
                                targets = (Set<Class<? extends Configuration>>) SyncManager.getResource(TransactionConstants.NOTIFY_KEY);
                            }
                            checkKey = (Map<CheckedKey, Object>) SyncManager.getResource(SyncManager.CHECK_KEY);
                            transactor.close(connectionHolder);
                            SyncUtils.release();
                        }
                        // Reached only when the try block finished; callbacks and revalidation run
                        // after the connection is closed.
                        fireAfterCommit(callBacks);
                        invalidateConfig(targets, checkKey);
                        return true;
                    }
                };
                try {
                    // Whatever the outcome, the configuration and business objects held by
                    // SyncUtils are released after the retries.
                    Configs.execute(retryer, callable);
                } finally {
                    SyncUtils.releaseConfs();
                    SyncUtils.releaseBusinessObjects();
                }
            }
        } else {
            // Nested call: the changes join the open transaction, whose commit, callbacks and
            // validation belong to the outer modify.
            if (!worker.getCallBacks().isEmpty()) {
                mergeCallbacks(worker.getCallBacks());
            }
            mergeTargets(worker.targets());
            worker.run();
        }
        return true;
    }

    /**
     * A null list means no callbacks fire.
     */
    private void fireAfterRollBack(List<WorkerCallBack> callBacks) {
        if (callBacks == null) {
            callBacks = getAllCallBacks();
        }
        if (callBacks != null) {
            for (WorkerCallBack callBack : callBacks) {
                callBack.afterRollback();
            }
        }
    }

    private void fireAfterCommit(List<WorkerCallBack> callBacks) {
        assert callBacks != null;
        for (WorkerCallBack callBack : callBacks) {
            callBack.afterCommit();
        }
    }

    /**
     * Merges pending resident-cache events, validates the targets together with them and then
     * clears the keys. After that, each target fires AFTER_EDIT, its check-key callback and
     * AFTER_DONE, in that order. A null set skips the per-class events but still runs validation.
     */
    private void invalidateConfig(Set<Class<? extends Configuration>> targets, Map<CheckedKey, Object> checkKey) {
        List targetEvents = ResidentCacheInterestKeys.mergeEvents();
        ValidateProxy.getInstance().getValidateManager().validateConfig(targets, targetEvents);
        ResidentCacheInterestKeys.clear();
        if (targets != null) {
            for (Class<? extends Configuration> clazz : targets) {
                EventDispatcher.fire(ConfigEvent.AFTER_EDIT, clazz);
                //call back.
                ValidateProxy.getInstance().getValidateManager().fireCallBack(clazz, checkKey);
                fireAfterDone(clazz);
            }
        }
    }

    private void mergeTargets(Class[] targets) {
        Set ts = (Set) SyncManager.getResource(TransactionConstants.NOTIFY_KEY);
        if (ts == null) {
            throw new IllegalArgumentException("target classes cannot be null");
        }
        ts.addAll(ArrayUtils.toList(targets));
    }

    /**
     * Appends to the list bound in SyncManager, so callbacks from nested calls also fire when the
     * outer transaction ends.
     */
    private void mergeCallbacks(List<WorkerCallBack> callBacks) {
        List<WorkerCallBack> callbacks = (List<WorkerCallBack>) SyncManager.getResource(TransactionConstants.CALLBACK);
        if (callbacks == null) {
            throw new IllegalArgumentException("target classes cannot be null");
        }
        callbacks.addAll(callBacks);
    }

    private List<WorkerCallBack> getAllCallBacks() {
        return (List<WorkerCallBack>) SyncManager.getResource(TransactionConstants.CALLBACK);
    }
}
