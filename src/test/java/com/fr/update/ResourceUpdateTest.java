/*
 * Runs resource update the way server startup does, inside a temporary workspace. Each test packs
 * an update.zip into a fake lib/fine-third jar, starts a module tree parsed from a test startup
 * XML, and waits until the launch-task state reads HAS_RUN or ten seconds pass. It then checks the
 * files on disk. The launch state is a static AtomicReference in LaunchTaskRunner reached by
 * reflection: setUp sets it to NOT_RUN and tearDown restores the earlier value. The current
 * workspace is swapped for the temporary directory in the same way. One helper, zip, builds both
 * the inner update.zip and the outer jar.
 */
package com.fr.update;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StableUtils;
import com.fr.update.base.AbstractUpdateTaskType;
import com.fr.update.base.UpdateTaskTypes;
import com.fr.update.factory.DefaultTaskFactory;
import com.fr.update.runner.LaunchTaskRunner;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.simple.SimpleWork;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Resource update as the server starts it: ResourceUpdateActivator after the resource module
 * takes update.zip out of lib/*fine-third*.jar of the workspace, unpacks it to assist/update and
 * runs each task's launch task once, copying the task's files to its installPath.
 */
public class ResourceUpdateTest {

    /**
     * Root of the temporary workspace that SimpleWork checks in; the test places lib, assets and
     * assist/update under it, and tearDown deletes it.
     */
    private File dir;
    private Workspace oldWorkspace;
    private Module root;
    /**
     * Value of the launch state before the test, written back in tearDown so later code in the
     * same JVM sees the state it left.
     */
    private Object oldLaunchState;

    @Before
    public void setUp() throws Exception {
        // launch tasks run once per process; a server started earlier in this JVM has used that
        // once up
        AtomicReference<Object> state = launchState();
        oldLaunchState = state.get();
        // The raw Class cast lets Enum.valueOf find NOT_RUN on whatever enum type the reference
        // holds, taken from its current value; this needs the reference to be non-null and the
        // enum to have a NOT_RUN constant, else it throws.
        state.set(Enum.valueOf((Class) state.get().getClass(), "NOT_RUN"));
        dir = Files.createTempDirectory("update").toFile();
        // The workspace is read from the private static field before checkIn replaces it, because
        // tearDown writes it straight back into that field.
        oldWorkspace = (Workspace) field(WorkContext.class, "current").get(null);
        SimpleWork.checkIn(dir.getAbsolutePath());
    }

    @After
    public void tearDown() throws Exception {
        // root stays null when a test fails before it parses and starts the module tree.
        if (root != null) {
            root.stop();
        }
        // Forces isolation mode back to true after each test, whatever the started modules left it
        // at.
        ResourceIOUtils.setIsolationMode(true);
        launchState().set(oldLaunchState);
        SimpleWork.checkOut();
        // Runs after checkOut so the final value is the workspace saved in setUp, not whatever
        // checkOut leaves behind.
        field(WorkContext.class, "current").set(null, oldWorkspace);
        StableUtils.deleteFile(dir);
    }

    @Test
    public void launchTaskOfThirdJarInstallsItsFiles() throws Exception {
        // One task directory, task1: its update.properties gives the install path relative to the
        // workspace, and the two other entries are the files to copy there.
        byte[] updateZip = zip(
                "task1/update.properties", "installPath=assets/demo\n",
                "task1/a.txt", "new content",
                "task1/sub.txt", "second");
        new File(dir, "lib").mkdirs();
        writeFile(new File(dir, "lib/fine-third-10.0.jar"), zip("update.zip", updateZip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes()));
        new File(dir, "assets/demo").mkdirs();
        // An older a.txt already sits at the install path, so the test can show the launch task
        // overwrites it.
        writeFile(new File(dir, "assets/demo/a.txt"), "old content".getBytes());

        root = FineModuleParser.parse("/com/fr/update/update-test-startup.xml");
        root.start();

        // Polls every 50 ms for at most ten seconds; the loop ends quietly on timeout and the
        // assertions below report the result.
        long end = System.currentTimeMillis() + 10000;
        while (!"HAS_RUN".equals(launchState().get().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        File installed = new File(dir, "assets/demo/sub.txt");
        assertTrue("launch task did not install", installed.isFile());
        assertEquals("second", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        assertEquals("new content", new String(Files.readAllBytes(new File(dir, "assets/demo/a.txt").toPath()), StandardCharsets.UTF_8));
        // The task's update.properties is not copied to the install path; it stays in the unpacked
        // copy under assist/update.
        assertFalse(new File(dir, "assets/demo/update.properties").exists());
        assertTrue(new File(dir, "assist/update/task1/update.properties").isFile());
    }

    @Test
    public void taskWithoutUpdatePropertiesIsRefused() throws Exception {
        new File(dir, "lib").mkdirs();
        // The task directory has no update.properties, so it gives no install path.
        writeFile(new File(dir, "lib/fine-third-10.0.jar"), zip("update.zip", zip("task1/x.txt", "stray")));

        root = FineModuleParser.parse("/com/fr/update/update-test-startup.xml");
        root.start();

        long end = System.currentTimeMillis() + 10000;
        while (!"HAS_RUN".equals(launchState().get().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Here the state itself is asserted, so a launch that never finishes fails the test, not
        // only a missing file.
        assertEquals("HAS_RUN", launchState().get().toString());
        assertTrue(new File(dir, "assist/update/task1/x.txt").isFile());
        // The stray file is unpacked under assist/update but is not copied into the workspace
        // root.
        assertFalse(new File(dir, "x.txt").exists());
    }

    @Test
    public void taskOfAPluginTypeIsInstalledByTheFactoryRegisteredForIt() throws Exception {
        // a plugin adds its type and registers a factory for it, each with an instance of its own
        UpdateTaskTypes.add(new PluginTaskType());
        // The type= line of update.properties carries the key that getKey returns, which ties
        // task1 to this type and its factory.
        ResourceUpdateBridge.getInstance().registerTaskFactory(new PluginTaskType(), new DefaultTaskFactory());
        new File(dir, "lib").mkdirs();
        writeFile(new File(dir, "lib/fine-third-10.0.jar"), zip("update.zip", zip(
                "task1/update.properties", "installPath=assets/plugin\ntype=test-plugin\n",
                "task1/p.txt", "plugin")));
        root = FineModuleParser.parse("/com/fr/update/update-test-startup.xml");
        root.start();
        awaitLaunch();
        assertTrue("launch task did not install", new File(dir, "assets/plugin/p.txt").isFile());
    }

    /**
     * A task type whose only override is its key.
     */
    private static class PluginTaskType extends AbstractUpdateTaskType {
        @Override
        public String getKey() {
            return "test-plugin";
        }
    }

    /**
     * Same wait as the inline loops in the first two tests; it returns without error on timeout,
     * leaving the caller's assertions to report.
     */
    private static void awaitLaunch() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!"HAS_RUN".equals(launchState().get().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /**
     * Takes alternating entry names and contents. A String is written as UTF-8 and anything else
     * must be a byte[], so zip("a", "x") gives one entry "a" holding one byte. An odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static byte[] zip(Object... nameAndContent) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < nameAndContent.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) nameAndContent[i]));
            Object content = nameAndContent[i + 1];
            out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static AtomicReference<Object> launchState() throws Exception {
        return (AtomicReference<Object>) field(LaunchTaskRunner.class, "TASK_STATE").get(null);
    }

    /**
     * Looks up a declared field of exactly that class and makes it accessible; a missing name
     * throws NoSuchFieldException.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
