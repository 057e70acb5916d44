/*
 * Starts and stops the shared FineDB context. When none exists, start registers the entity classes
 * gathered under the base entity key, runs the context's init on one worker thread, waits up to
 * the timeout, and then publishes the context to BaseDBEnv or turns the failure into a fatal
 * lifecycle error. Init time goes to a metric; stop destroys the context and clears the stored
 * properties.
 */
package com.fr.config.activator;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.config.BaseDBEnv;
import com.fr.finedb.FineDBProperties;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.tool.EntityChecker;
import com.fr.stable.db.tool.EntityKeyValidator;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class BaseDBActivator extends Activator implements Prepare {
    private static final int TIMEOUT = 1500;//等待初始 FineDB 的超时时间，单位秒
    private static final long ERROR_TIME = -1L;
    private static final String FINE_DB_INIT_ID = "FR-F1003";

    private static final String FINE_DB_INIT = "FineDB init time";
    private static final String TIME = "time";

    @Override
    public void start() {
        // A context already in BaseDBEnv makes start do nothing, so calling it twice does not
        // rebuild the database.
        if (BaseDBEnv.getDBContext() == null) {
            final DBContext context = DBContext.create();
            final DBOption dbOption = FineDBProperties.getInstance().get();
            List<Class> list = findMutable(BaseDBConstant.BASE_ENTITY_KEY);
            if (list != null) {
                // The whole list goes to EntityChecker before any class is added to the context.
                EntityChecker.check(list.toArray(new Class[0]));
                for (Class c : list) {
                    context.addEntityClass(c);
                }
            }
            // Released by the task as its first step, before init begins.
            final CountDownLatch count = new CountDownLatch(1);
            ExecutorService service = newSingleThreadExecutor(new NamedThreadFactory("BaseDBActivator"));
            try {
                FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        count.countDown();
                        try {
                            context.init(dbOption);
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                            return false;
                        }
                        return true;
                    }
                });
                service.submit(task);
                count.await();
                // Timing starts only after the latch opened, so it measures init rather than time
                // spent queued; with TIMEOUT at 1500 seconds the wait below lasts at most 25
                // minutes, and a timeout throws into the catch.
                long timeStartInit = System.currentTimeMillis();//记录初始 FineDB 开始时间
                //阻塞等待 FineDB 初始完毕，设置超时时间
                boolean value = task.get(TIMEOUT, TimeUnit.SECONDS);
                if (value) {
                    recordFineDBInit(System.currentTimeMillis() - timeStartInit);
                    BaseDBEnv.setDBContext(context);
                } else {
                    recordFineDBInit(ERROR_TIME);//初始 FineDB 失败，记录时间
                    throw new IllegalStateException("DBContext init failed");
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("FineDB is not available!");
                throw new FineLifecycleFatalError("Please check the database service to ensure that it is available " + FineDBProperties.getInstance().get().getUrl(), ErrorType.FINEDB);
            } finally {
                // shutdown stops the thread from taking new work but does not interrupt an init
                // still running after a timeout.
                service.shutdown();
            }
        }
    }

    /**
     * 上报初始化 DB 的时间
     *
     * @param time 初始 DB 的时间
     */
    private void recordFineDBInit(long time) {
        if (!FineDBProperties.getInstance().isUsingDefaultOption()) {
            //只统计使用默认配置初始 FineDB 的情况
            return;
        }
        // The metric records the elapsed milliseconds, or -1 when init failed.
        Map<String, Object> map = new HashMap<>();
        map.put(TIME, time);
        MetricRegistry.getMetric().submit(FocusPoint.create(FINE_DB_INIT_ID, FINE_DB_INIT, Original.EMBED, map));
    }

    @Override
    public void stop() {
        DBContext dbContext = BaseDBEnv.getDBContext();
        if (dbContext != null) {
            dbContext.destroy();
            // Clearing the context lets a later start build a fresh one instead of returning
            // early.
            BaseDBEnv.setDBContext(null);
        }
        FineDBProperties.getInstance().clear();
    }

    @Override
    public void prepare() {
        // Binds the validator for the key whose entity classes start later collects with
        // findMutable.
        bindValidator(BaseDBConstant.BASE_ENTITY_KEY, new EntityKeyValidator());
    }
}
