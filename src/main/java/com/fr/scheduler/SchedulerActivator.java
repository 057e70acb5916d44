/*
 * Connects the Quartz scheduler to the module lifecycle. prepare registers the Quartz table
 * entities under the base database entity key. start borrows a JDBC connection from the
 * configuration database context, detects its SQL dialect and initializes the scheduler singleton
 * with the database properties, then fires the start event. stop fires the stop event before
 * destroying the scheduler. The configuration database context must already exist when start runs.
 */
package com.fr.scheduler;

import com.fr.config.BaseDBEnv;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.scheduler.quartz.entity.QuartzBlobTriggers;
import com.fr.scheduler.quartz.entity.QuartzCalendars;
import com.fr.scheduler.quartz.entity.QuartzCronTriggers;
import com.fr.scheduler.quartz.entity.QuartzFiredTriggers;
import com.fr.scheduler.quartz.entity.QuartzJobDetail;
import com.fr.scheduler.quartz.entity.QuartzJobLocks;
import com.fr.scheduler.quartz.entity.QuartzJobTriggers;
import com.fr.scheduler.quartz.entity.QuartzPausedTriggersGRPS;
import com.fr.scheduler.quartz.entity.QuartzScheduleState;
import com.fr.scheduler.quartz.entity.QuartzSimpleTriggers;
import com.fr.scheduler.quartz.entity.QuartzSimpropTriggers;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.stable.db.session.DBSession;
import com.fr.third.org.hibernate.jdbc.AbstractWork;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SchedulerActivator extends Activator implements Prepare {

    @Override
    public void start() {
        // Any failure, including a missing context, is logged and not rethrown, so startup goes on
        // without a scheduler and START is never fired.
        try {
            final DBContext context = BaseDBEnv.getDBContext();
            // A null context means the configuration database is not up yet; the exception goes
            // straight to the catch below and is logged.
            if (context == null) {
                throw new IllegalArgumentException("ConfigDBActivator must start before SchedulerActivator");
            }
            DBSession session = context.openSession();
            // doWork supplies a live connection, so the dialect comes from the actual database
            // rather than from configuration.
            session.doWork(new AbstractWork() {
                @Override
                public void execute(Connection connection) throws SQLException {
                    Dialect dialect = DialectFactory.generateDialect(connection);
                    Properties dbProperties = context.getDBProperties();
                    QuartzContext.getInstance().initScheduler(dbProperties, dialect);
                }
            });
            // The session is only needed for dialect detection, so it is closed before listeners
            // hear about START.
            session.closeSession();
            // Reached only when initScheduler returned without throwing.
            EventDispatcher.fire(SchedulerEvent.START);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void stop() {
        // Listeners receive STOP while the scheduler still exists; destroy runs only afterwards.
        EventDispatcher.fire(SchedulerEvent.STOP);
        QuartzContext.getInstance().destroy();
    }

    @Override
    public void prepare() {
        // Registers the eleven Quartz entity classes as mutable entities under the base database
        // entity key.
        addMutable(BaseDBConstant.BASE_ENTITY_KEY, new Class<?>[]{
                QuartzJobDetail.class,
                QuartzJobTriggers.class,
                QuartzSimpropTriggers.class,
                QuartzCronTriggers.class,
                QuartzBlobTriggers.class,
                QuartzCalendars.class,
                QuartzSimpleTriggers.class,
                QuartzFiredTriggers.class,
                QuartzPausedTriggersGRPS.class,
                QuartzScheduleState.class,
                QuartzJobLocks.class});
    }
}
