/*
 * Starts a module tree from a test XML resource on a workspace whose db.properties points FineDB
 * at a fresh in-memory HSQLDB. It then checks that the scheduler came up and that the Redis
 * node-left health job is registered. setUp saves the current workspace, checks in a temporary one
 * and writes the database settings. tearDown undoes this in reverse: it stops the tree, clears the
 * FineDB properties, shuts the database down, checks out, puts the saved workspace back and
 * deletes the directory.
 */
package com.fr.cluster.engine.assist;

import com.fr.cluster.engine.assist.monitor.schedule.ClusterJobConstants;
import com.fr.config.DbPropertiesFile;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.scheduler.QuartzContext;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.stable.StableUtils;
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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The cluster assist module schedules its PERVASIVE_TASK_KEY jobs in start(), which in the module
 * tree runs before the scheduler module (Quartz takes its instance id from the cluster view).
 */
public class ClusterAssistScheduleTest {

    /**
     * Temporary workspace root; DbPropertiesFile writes config/db.properties under it.
     */
    private File dir;
    private Workspace oldWorkspace;
    private Module root;
    private String url;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("assist").toFile();
        // The static current field is read reflectively with a null target, so tearDown can put
        // this workspace back after checkOut.
        oldWorkspace = (Workspace) field(WorkContext.class, "current").get(null);
        SimpleWork.checkIn(dir.getAbsolutePath());
        // The nanoTime suffix gives each run its own in-memory database name.
        url = "jdbc:hsqldb:mem:assist" + System.nanoTime();
        // Must be written before the module tree starts, because the tree is meant to find the
        // database through this workspace.
        DbPropertiesFile.write(dir, url);
    }

    @After
    public void tearDown() throws Exception {
        // root is still null if the test failed before parse returned, so there is nothing to
        // stop.
        if (root != null) {
            root.stop();
        }
        com.fr.finedb.FineDBProperties.getInstance().clear();
        // A new connection on the same url, used only to send SHUTDOWN, closes the in-memory
        // database so its contents are gone before the next test.
        Connection connection = java.sql.DriverManager.getConnection(url, "sa", "");
        try {
            connection.createStatement().execute("SHUTDOWN");
        } finally {
            connection.close();
        }
        SimpleWork.checkOut();
        // Runs after checkOut so the workspace that was current before setUp is current again.
        field(WorkContext.class, "current").set(null, oldWorkspace);
        StableUtils.deleteFile(dir);
    }

    @Test
    public void pervasiveJobAddedBeforeTheSchedulerStartsIsScheduledOnceItRuns() {
        // The resource describes the module tree, including the cluster assist module and the
        // scheduler module it starts before.
        root = FineModuleParser.parse("/com/fr/cluster/engine/assist/assist-scheduler-startup.xml");
        root.start();
        assertNotNull("scheduler did not start", QuartzContext.getInstance().getScheduler());
        assertTrue("the Redis node-left job was never scheduled",
                ScheduleJobManager.getInstance().checkJobIsExist(ClusterJobConstants.JOBNAME_REDIS_NODE_LEFT, ClusterJobConstants.JOBGROUP_HEALTH));
    }

    /**
     * Returns the declared field made accessible; callers pass null as the target because the
     * fields used are static.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
