/*
 * Builds, starts and stops one process-wide Quartz scheduler backed by a JDBC job store.
 * initScheduler turns Hibernate-style connection properties and a database dialect into Quartz
 * properties, creates the scheduler through StdSchedulerFactory, starts it and hands it to
 * ScheduleJobManager, which then replays the jobs it queued earlier. destroy shuts the scheduler
 * down and clears the manager's reference, so that later job additions are queued again. Start
 * failures are only logged, not rethrown.
 */
package com.fr.scheduler;

import com.fr.cluster.ClusterBridge;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.quartz.QuartzConfig;
import com.fr.stable.StringUtils;
import com.fr.third.v2.org.quartz.Scheduler;
import com.fr.third.v2.org.quartz.SchedulerException;
import com.fr.third.v2.org.quartz.impl.StdSchedulerFactory;

import java.util.Properties;

/**
 * 支持精度为秒的定时任务管理器
 */
public class QuartzContext {
    /**
     * Assigned as soon as the factory yields a scheduler, even if starting it later fails; destroy
     * resets it to null.
     */
    private Scheduler scheduler = null;
    private static final QuartzContext INSTANCE = new QuartzContext();

    private QuartzContext() {
    }

    public static QuartzContext getInstance() {
        return INSTANCE;
    }

    /**
     * The scheduler is started before ScheduleJobManager.init, so the jobs replayed there are
     * scheduled on a running scheduler.
     */
    public void initScheduler(Properties jdbcProperties, Dialect dialect) {
        try {
            Properties quartzProperties = initQuartzProperties(jdbcProperties, dialect);
            StdSchedulerFactory factory = new StdSchedulerFactory(quartzProperties);
            scheduler = factory.getScheduler();
            scheduler.start();
            ScheduleJobManager.getInstance().init(scheduler);

            FineLoggerFactory.getLogger().info("Scheduler has been started...");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Scheduler start error", e);
        }
    }

    private Properties initQuartzProperties(Properties jdbcProperties, Dialect dialect) throws Exception {
        Properties props = new Properties();
        // 数据存储
        props.put("com.fr.third.v2.org.quartz.jobStore.class", "com.fr.third.v2.org.quartz.impl.jdbcjobstore.JobStoreTX");
        // myDS is the data source name that every dataSource.myDS.* key below must repeat.
        props.put("com.fr.third.v2.org.quartz.jobStore.dataSource", "myDS");
        // The instance id is the cluster view's current node id, while Quartz clustering itself is
        // switched off.
        props.put("com.fr.third.v2.org.quartz.scheduler.instanceId", ClusterBridge.getView().getCurrentId());
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.connectionProvider.class", "com.fr.scheduler.ScheduleConnection");
        props.put("com.fr.third.v2.org.quartz.jobStore.isClustered", Boolean.FALSE);

        String tableSchema = jdbcProperties.getProperty("hibernate.default_schema");
        String tablePrefix = "QRTZ_";
        // A missing or empty schema keeps the prefix QRTZ_; a schema named fine gives fine.QRTZ_.
        if (StringUtils.isNotEmpty(tableSchema)) {
            tablePrefix = tableSchema + "." + tablePrefix;
        }
        props.put("com.fr.third.v2.org.quartz.jobStore.tablePrefix", tablePrefix);
        // With useProperties off, Quartz stores job data map values as serialized objects rather
        // than string properties.
        props.put("com.fr.third.v2.org.quartz.jobStore.useProperties", Boolean.FALSE);
        //线程池
        props.put("com.fr.third.v2.org.quartz.threadPool.class", "com.fr.third.v2.org.quartz.simpl.SimpleThreadPool");
        props.put("com.fr.third.v2.org.quartz.threadPool.threadCount", String.valueOf(QuartzConfig.getInstance().getThreadCount()));
        createQuartzJDBCInfo(props, jdbcProperties);
        // 方言
        props.put(dialect.quartzDelegateKey(), dialect.quartzDelegateClass());
        // 类加载器
        props.put("com.fr.third.v2.org.quartz.scheduler.classLoadHelper.class", "com.fr.scheduler.QuartzFineClassLoadHelper");
        return props;
    }

    /**
     * Properties rejects null values, so the url and driver_class keys must be present. User falls
     * back to "root", password, validationQuery and testOnBorrow to an empty string (the default
     * FineDB option has no validation keys; Quartz then reads them as unset).
     */
    private void createQuartzJDBCInfo(Properties props, Properties jdbcProperties) {
        // 检查连接有效性
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.validationQuery", jdbcProperties.getProperty("hibernate.validationQuery", StringUtils.EMPTY));
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.validateOnCheckout", jdbcProperties.getProperty("hibernate.testOnBorrow", StringUtils.EMPTY));

        //设置从hibernate相关连接属性
        String maxConnection = String.valueOf(QuartzConfig.getInstance().getMaxConnections());
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.maxConnections", maxConnection);
        String connectionUrl = jdbcProperties.getProperty("hibernate.connection.url");
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.URL", connectionUrl);
        String driverClass = jdbcProperties.getProperty("hibernate.connection.driver_class");
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.driver", driverClass);
        String userName = jdbcProperties.getProperty("hibernate.connection.username", "root");
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.user", userName);
        String passWord = jdbcProperties.getProperty("hibernate.connection.password", "");
        props.put("com.fr.third.v2.org.quartz.dataSource.myDS.password", passWord);
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * The field is cleared and the manager reset only after shutdown succeeds; if shutdown throws,
     * both keep the old scheduler.
     */
    public void destroy() {
        if (scheduler == null) {
            return;
        }
        try {
            // In Quartz, shutdown() does not wait for running jobs to finish.
            scheduler.shutdown();
            scheduler = null;
            // The manager drops its reference, so addJob calls made from now on are queued until
            // the next init.
            ScheduleJobManager.getInstance().destroy();
        } catch (SchedulerException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
