/*
 * Starts the scheduler as the server does and checks that jobs reach, fire from and leave its JDBC
 * store. setUp checks a fresh temporary workspace in and renews the static latch; most tests then
 * call start, which writes config/db.properties naming a new in-memory HSQLDB and parses the
 * module tree, while one test starts the modules without that file. CountingJob counts the latch
 * down when Quartz runs it, so a test awaits fired to observe a firing, and countRows reads the
 * Quartz tables through a FineDB session. tearDown stops the modules, clears the FineDB
 * properties, shuts the in-memory database down and restores the previous workspace by reflection.
 */
package com.fr.scheduler;

import com.fr.cluster.core.ClusterNode;
import com.fr.config.BaseDBEnv;
import com.fr.config.DbPropertiesFile;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.scheduler.job.FineScheduleJobShell;
import com.fr.scheduler.job.JobState;
import com.fr.stable.StableUtils;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.SimpleScheduleBuilder;
import com.fr.third.v2.org.quartz.Trigger;
import com.fr.third.v2.org.quartz.TriggerBuilder;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.simple.SimpleWork;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The scheduler as the server starts it: FineDB (an in-memory HSQLDB named in the workspace's
 * config/db.properties) with the Quartz tables of com.fr.scheduler.quartz.entity, the config
 * module, then SchedulerActivator with its JDBC job store.
 */
public class SchedulerTest {

    /**
     * Static because the scheduler creates CountingJob from its class, so the job reaches the test
     * only through a static; volatile so the scheduler thread sees the latch that setUp assigns.
     */
    private static volatile CountDownLatch fired;

    /**
     * Public and static with an implicit no-arg constructor so it can be created from its class;
     * each run counts fired down by one.
     */
    public static class CountingJob extends FineScheduleJob {
        @Override
        public void run(JobExecutionContext context, ClusterNode currentNode) {
            fired.countDown();
        }
    }

    private File dir;
    private Workspace oldWorkspace;
    /**
     * Module tree of the last start; tearDown stops it only when a test got that far.
     */
    private Module root;
    /**
     * Set only by start; it stays null in the default FineDB test, so tearDown sends no SHUTDOWN
     * there.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("sched").toFile();
        // Saves the workspace held in WorkContext's private static field current, since checkIn
        // replaces it, so tearDown can put it back.
        oldWorkspace = (Workspace) field(WorkContext.class, "current").get(null);
        SimpleWork.checkIn(dir.getAbsolutePath());
        // A fresh count-of-one latch per test, so a firing left over from an earlier test cannot
        // satisfy this test's await.
        fired = new CountDownLatch(1);
    }

    /**
     * Starts FineDB on an in-memory HSQLDB named in config/db.properties, as a configured server
     * does, then the config, standalone cluster and scheduler modules.
     */
    private void start() throws Exception {
        // nanoTime gives each test a new database name, so no Quartz rows carry over from an
        // earlier test.
        url = "jdbc:hsqldb:mem:sched" + System.nanoTime();
        // After the URL come name and value pairs: a validation query on an HSQLDB system table
        // and testOnBorrow, so pooled connections are checked before use.
        DbPropertiesFile.write(dir, url, "hibernate.validationQuery", "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS",
                "hibernate.testOnBorrow", "true");
        startModules();
    }

    private void startModules() {
        // Parsed anew on each call; the restart tests instead stop and start the same root.
        root = FineModuleParser.parse("/com/fr/scheduler/scheduler-test-startup.xml");
        root.start();
    }

    @After
    public void tearDown() throws Exception {
        if (root != null) {
            root.stop();
        }
        // Cleared so the FineDB properties read for this test do not carry into the next one.
        com.fr.finedb.FineDBProperties.getInstance().clear();
        if (url != null) {
            Connection connection = java.sql.DriverManager.getConnection(url, "sa", "");
            try {
                // SHUTDOWN closes the in-memory database so its data is dropped before the next
                // test.
                connection.createStatement().execute("SHUTDOWN");
            } finally {
                connection.close();
            }
        }
        SimpleWork.checkOut();
        // Puts back the saved workspace after checkOut, through the same reflected field.
        field(WorkContext.class, "current").set(null, oldWorkspace);
        // Deleted last, once the modules and the database no longer use the directory.
        StableUtils.deleteFile(dir);
    }

    /**
     * Adds a job with a start-now trigger through ScheduleJobManager and waits up to 10 seconds
     * for CountingJob to run from the JDBC store.
     */
    @Test
    public void jobAddedThroughManagerFiresFromJdbcStore() throws Exception {
        start();
        assertNotNull("scheduler did not start", QuartzContext.getInstance().getScheduler());
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("t1", "g").startNow().build();
        // job data of real size: more than the 255 bytes a column without a length would hold
        char[] text = new char[1000];
        java.util.Arrays.fill(text, 'x');
        ScheduleJobManager.getInstance().addJob("job1", "g", "test job", CountingJob.class, trigger, Collections.<String, Object>singletonMap("text", new String(text)));
        // await returns false on timeout, which fails the assertion instead of hanging the test.
        assertTrue("job did not fire", fired.await(10, TimeUnit.SECONDS));

    }

    /**
     * In Quartz the first cron field is seconds, so * * * * * ? fires every second and one firing
     * is expected within the 5-second wait.
     */
    @Test
    public void cronJobIsStoredAndFires() throws Exception {
        start();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("t8", "g")
                .withSchedule(com.fr.third.v2.org.quartz.CronScheduleBuilder.cronSchedule("* * * * * ?")).build();
        ScheduleJobManager.getInstance().addJob("job8", "g", "cron job", CountingJob.class, trigger, new com.fr.third.v2.org.quartz.JobDataMap());
        // Counted right after addJob and before any wait, so the cron row must already be written
        // when addJob returns.
        assertEquals(1, countRows("SELECT COUNT(*) FROM QRTZ_CRON_TRIGGERS WHERE TRIGGER_NAME = 't8' AND CRON_EXPRESSION = '* * * * * ?'"));
        assertTrue("cron job did not fire", fired.await(5, TimeUnit.SECONDS));
    }

    /**
     * The trigger starts an hour ahead, so nothing fires during the test and the state changes
     * come only from the calls: RUNNING, PAUSED, RUNNING, then COMPLETED once removed.
     */
    @Test
    public void jobStateFollowsPauseAndResume() throws Exception {
        start();
        ScheduleJobManager manager = ScheduleJobManager.getInstance();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("t2", "g")
                .startAt(new java.util.Date(System.currentTimeMillis() + 3600000L))
                .withSchedule(SimpleScheduleBuilder.repeatHourlyForever()).build();
        manager.addJob(FineScheduleJobShell.newBuilder().name("job2").group("g").clazz(CountingJob.class).trigger(trigger).build());
        assertEquals(1, countRows("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME = 'job2'"));
        assertEquals(JobState.RUNNING, manager.getJobState("job2", "g"));
        manager.pauseJob("job2", "g");
        assertEquals(JobState.PAUSED, manager.getJobState("job2", "g"));
        manager.resumeJob("job2", "g");
        assertEquals(JobState.RUNNING, manager.getJobState("job2", "g"));
        manager.removeJob("job2", "g");
        assertEquals(JobState.COMPLETED, manager.getJobState("job2", "g"));
        // Counts every trigger row, not only t2's; the per-test database holds no other jobs.
        assertEquals(0, countRows("SELECT COUNT(*) FROM QRTZ_TRIGGERS"));
    }

    /**
     * After root.stop the scheduler is null, yet addJob still takes the shell; the job must not
     * fire within 200 ms while stopped and must fire within 10 seconds once the same module tree
     * restarts.
     */
    @Test
    public void jobsAddedWhileStoppedRunAfterRestart() throws Exception {
        start();
        root.stop();
        assertNull(QuartzContext.getInstance().getScheduler());
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("t3", "g").startNow().build();
        ScheduleJobManager.getInstance().addJob(FineScheduleJobShell.newBuilder().name("job3").group("g").clazz(CountingJob.class).trigger(trigger).build());
        assertFalse(fired.await(200, TimeUnit.MILLISECONDS));
        root.start();
        assertTrue("queued job did not fire after restart", fired.await(10, TimeUnit.SECONDS));
    }

    /**
     * A second add of job5 with a new trigger must throw ObjectAlreadyExistsException; with
     * cleanExist(true) the existing job and t5 are replaced, leaving only t5c both in the
     * scheduler and as a trigger row.
     */
    @Test
    public void sameJobAgainIsRefusedUnlessCleanExistReplacesIt() throws Exception {
        start();
        ScheduleJobManager manager = ScheduleJobManager.getInstance();
        manager.addJob(FineScheduleJobShell.newBuilder().name("job5").group("g").clazz(CountingJob.class).trigger(later("t5", 2)).build());
        try {
            manager.addJob(FineScheduleJobShell.newBuilder().name("job5").group("g").clazz(CountingJob.class).trigger(later("t5b", 1)).build());
            org.junit.Assert.fail("a second job of the same key was stored");
        } catch (com.fr.third.v2.org.quartz.ObjectAlreadyExistsException expected) {
        }
        manager.addJob(FineScheduleJobShell.newBuilder().name("job5").group("g").clazz(CountingJob.class).trigger(later("t5c", 1)).cleanExist(true).build());
        assertEquals(1, manager.getTriggersOfJob("job5", "g").size());
        assertEquals("t5c", manager.getTriggersOfJob("job5", "g").get(0).getKey().getName());
        assertEquals(1, countRows("SELECT COUNT(*) FROM QRTZ_TRIGGERS WHERE JOB_NAME = 'job5'"));
    }

    /**
     * Given a list of two triggers, addJob keeps both for job6; first starts in 3 hours and second
     * in 1, so both next-fire-time getters must give second's start time.
     */
    @Test
    public void triggerListSchedulesOneJobAndNextFireTimeIsTheEarliest() throws Exception {
        start();
        ScheduleJobManager manager = ScheduleJobManager.getInstance();
        Trigger first = later("t6a", 3);
        Trigger second = TriggerBuilder.newTrigger().withIdentity("t6b", "g").forJob("job6", "g")
                .startAt(new java.util.Date(System.currentTimeMillis() + 3600000L)).build();
        // No job data is given; the test expects addJob to accept null.
        manager.addJob("job6", "g", "two triggers", CountingJob.class, java.util.Arrays.asList(first, second), null);
        assertEquals(2, manager.getTriggersOfJob("job6", "g").size());
        assertEquals(second.getStartTime(), manager.getNextFireTime("job6", "g"));
        assertEquals(second.getStartTime(), manager.getJobNextFireTime("job6", "g"));
    }

    /**
     * The queued calls must be replayed in the order made: remove then add leaves job7 with the
     * one new trigger t7b, while the reverse order would end with job7 removed.
     */
    @Test
    public void removeQueuedWhileStoppedRunsBeforeQueuedAddAfterRestart() throws Exception {
        start();
        ScheduleJobManager manager = ScheduleJobManager.getInstance();
        manager.addJob(FineScheduleJobShell.newBuilder().name("job7").group("g").clazz(CountingJob.class).trigger(later("t7", 1)).build());
        root.stop();
        root.start();
        // the JDBC job store keeps the job over a restart
        assertTrue(manager.checkJobIsExist("job7", "g"));
        root.stop();
        // a remove and a re-add of it are queued
        FineScheduleJobShell shell = FineScheduleJobShell.newBuilder().name("job7").group("g").clazz(CountingJob.class).trigger(later("t7b", 2)).build();
        manager.removeJobWithoutException(shell);
        manager.addJobWithoutException(shell);
        root.start();
        assertEquals(1, manager.getTriggersOfJob("job7", "g").size());
        assertEquals("t7b", manager.getTriggersOfJob("job7", "g").get(0).getKey().getName());
    }

    /**
     * Queues 130 adds while stopped and expects all 130 job rows after the restart, then queues
     * 130 removes the same way and expects none.
     */
    @Test
    public void moreThan128JobsQueuedWhileStoppedAreAllAddedAndRemovedAfterRestart() throws Exception {
        start();
        ScheduleJobManager manager = ScheduleJobManager.getInstance();
        root.stop();
        for (int i = 0; i < 130; i++) {
            manager.addJobWithoutException(FineScheduleJobShell.newBuilder().name("many" + i).group("g").clazz(CountingJob.class).trigger(later("tm" + i, 1)).build());
        }
        root.start();
        assertEquals(130, countRows("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME LIKE 'many%'"));
        root.stop();
        for (int i = 0; i < 130; i++) {
            // The remove shells carry only name and group; the test expects these to be enough to
            // find each job.
            manager.removeJobWithoutException(FineScheduleJobShell.newBuilder().name("many" + i).group("g").build());
        }
        root.start();
        assertEquals(0, countRows("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME LIKE 'many%'"));
    }

    /**
     * Builds a trigger in group g that starts the given hours ahead, so it never fires during a
     * test; hours 2 gives now plus 7,200,000 ms, and the long literal keeps hours * 3600000L in
     * long arithmetic.
     */
    private static Trigger later(String name, int hours) {
        return TriggerBuilder.newTrigger().withIdentity(name, "g")
                .startAt(new java.util.Date(System.currentTimeMillis() + hours * 3600000L)).build();
    }

    /**
     * url stays null here, so tearDown sends no SHUTDOWN and relies on deleting the workspace
     * directory.
     */
    @Test
    public void schedulerStartsOnDefaultEmbeddedFineDB() throws Exception {
        // no config/db.properties: FineDB is the embedded HSQLDB file database of the workspace
        startModules();
        assertNotNull("scheduler did not start", QuartzContext.getInstance().getScheduler());
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("t4", "g").startNow().build();
        ScheduleJobManager.getInstance().addJob(FineScheduleJobShell.newBuilder().name("job4").group("g").clazz(CountingJob.class).trigger(trigger).build());
        assertTrue("job did not fire", fired.await(10, TimeUnit.SECONDS));
    }

    /**
     * Runs one count query on a connection from a FineDB session and returns column one of the
     * first row; the one-element array lets the anonymous Work hand its result out, and the
     * session is closed in finally even if the query throws.
     */
    private static int countRows(String sql) throws Exception {
        final int[] count = new int[1];
        com.fr.stable.db.session.DBSession session = BaseDBEnv.getDBContext().openSession();
        try {
            session.doWork(new com.fr.third.org.hibernate.jdbc.AbstractWork() {
                @Override
                public void execute(Connection connection) throws java.sql.SQLException {
                    Statement st = connection.createStatement();
                    ResultSet rs = st.executeQuery(sql);
                    rs.next();
                    count[0] = rs.getInt(1);
                    st.close();
                }
            });
        } finally {
            session.closeSession();
        }
        return count[0];
    }

    /**
     * Finds a declared field and makes it accessible, so private statics such as
     * WorkContext.current can be read and written.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
