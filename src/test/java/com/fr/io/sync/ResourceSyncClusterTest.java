package com.fr.io.sync;

import com.fr.config.DbPropertiesFile;
import com.fr.third.org.hsqldb.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Two cluster nodes, each in a JVM of its own (the cluster and resource statics allow one node per
 * JVM), started from the program's module tree on their own workspaces. Like the nodes of a real
 * cluster they share one FineDB, here an HSQLDB server on loopback that the test runs: the
 * cluster id, channel names and auth value all come from it. The repository is not shared, so
 * ResourceSyncActivator builds the sync layer and a write on one node is sent over the FILE_SYNC
 * channel to the other.
 */
public class ResourceSyncClusterTest {

    private Server db;
    private File base;
    private String ports, hosts;
    private final List<Node> nodes = new ArrayList<Node>();

    @Before
    public void setUp() throws Exception {
        base = Files.createTempDirectory("res-sync").toFile();
        db = new Server();
        db.setLogWriter(null);
        db.setErrWriter(null);
        db.setAddress("127.0.0.1");
        db.setPort(freePort());
        db.setDatabaseName(0, "finedb");
        db.setDatabasePath(0, "mem:finedb");
        db.setSilent(true);
        db.setNoSystemExit(true);
        db.start();
        int core = freePort(), member = freePort(), sync = freePort();
        ports = "core=" + core + ",member=" + member + ",file_sync=" + sync;
        hosts = "127.0.0.1[" + core + "],127.0.0.1[" + member + "],127.0.0.1[" + sync + "]";
    }

    @After
    public void tearDown() throws Exception {
        for (Node node : nodes) {
            node.stop();
        }
        db.shutdown();
        delete(base);
    }

    @Test
    public void writeOnOneNodeAppearsOnTheOther() throws Exception {
        Node a = startNode("a");
        Node b = startNode("b");
        // both nodes in one cluster view, and in one FILE_SYNC channel view
        assertEquals(a.ask("view x") + "\n" + a.log, "2 2", awaitAnswer(a, "view", "2 2"));
        assertEquals("2 2", awaitAnswer(b, "view", "2 2"));

        assertEquals("OK", a.ask("write reportlets/demo/a.cpt <report>a</report>"));
        assertEquals("<report>a</report>", read(new File(b.dir, "reportlets/demo/a.cpt")));
        assertEquals("<report>a</report>", b.ask("read reportlets/demo/a.cpt"));

        // the other way round, overwriting
        assertEquals("OK", b.ask("write reportlets/demo/a.cpt <report>b</report>"));
        assertEquals("<report>b</report>", read(new File(a.dir, "reportlets/demo/a.cpt")));
        assertEquals("<report>b</report>", a.ask("read reportlets/demo/a.cpt"));

        assertEquals("true", a.ask("delete reportlets/demo/a.cpt"));
        assertTrue(!new File(b.dir, "reportlets/demo/a.cpt").exists());
    }

    @Test
    public void joiningNodeTakesCalibrationNodesFilesAndHandEditsAreSynced() throws Exception {
        // A starts alone: it is the calibration node, and a write in a cluster of one is local
        Node a = startNode("a");
        assertEquals("OK", a.ask("write reportlets/early.cpt from-a"));
        // B brings files of its own: a stale copy and one that A does not have
        File bDir = new File(base, "b");
        writeFile(new File(bDir, "reportlets/early.cpt"), "stale");
        writeFile(new File(bDir, "reportlets/only-b.cpt"), "b");
        Node b = startNode("b");
        // its bootstrap sync makes B's repository what the calibration node's is
        assertEquals("from-a", awaitFile(new File(bDir, "reportlets/early.cpt"), "from-a"));
        assertEquals(null, awaitFile(new File(bDir, "reportlets/only-b.cpt"), null));
        // what B loses is kept in the sync backup folder (by default ../sync_backup/<start time>)
        File[] backups = new File(base, "sync_backup").listFiles();
        assertEquals(1, backups.length);
        assertEquals("b", read(new File(backups[0], "reportlets/only-b.cpt")));
        assertEquals("stale", read(new File(backups[0], "reportlets/early.cpt")));

        // a file put into the calibration node's repository by hand is seen by its watcher and synced
        writeFile(new File(a.dir, "reportlets/hand/made.cpt"), "by hand");
        assertEquals("by hand", awaitFile(new File(bDir, "reportlets/hand/made.cpt"), "by hand"));
        // the watcher also sees the work root's parent, where B's workspace, a sibling of A's, is
        assertTrue(a.log.toString(), a.log.indexOf("StringIndexOutOfBounds") < 0);
    }

    private static String awaitFile(File f, String expected) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        String content = read(f);
        while (!(expected == null ? content == null : expected.equals(content)) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            content = read(f);
        }
        return content;
    }

    private static void writeFile(File f, String content) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private String awaitAnswer(Node node, String command, String expected) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        String answer = node.ask(command);
        while (!expected.equals(answer) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            answer = node.ask(command);
        }
        return answer;
    }

    private Node startNode(String name) throws Exception {
        File dir = new File(base, name);
        DbPropertiesFile.write(dir, "jdbc:hsqldb:hsql://127.0.0.1:" + db.getPort() + "/finedb");
        File config = new File(dir, "config");
        // the node id, which would otherwise be the same for every node of this machine
        Files.write(new File(config, "cluster.properties").toPath(), ("id=node-" + name + "\n").getBytes(StandardCharsets.UTF_8));
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // the flags the server needs, as this JVM was given them (the build's server.jvm.flags)
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("--add-") || arg.startsWith("-Dcom.fr.third.")) {
                cmd.add(arg);
            }
        }
        cmd.addAll(Arrays.asList("-Djava.net.preferIPv4Stack=true", "-Xmx512m",
                "-Djgroups.bind_addr=127.0.0.1", "-Djgroups.tcpping.initial_hosts=" + hosts, "-Djgroups.join_timeout=1000",
                "-Dsync.test.ports=" + ports,
                "-cp", System.getProperty("java.class.path"), SyncNodeMain.class.getName(), dir.getAbsolutePath()));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
        Node node = new Node(dir, pb.start());
        nodes.add(node);
        String ready = node.answers.poll(40, TimeUnit.SECONDS);
        assertNotNull("node " + name + " did not start:\n" + node.log, ready);
        assertTrue(ready, ready.startsWith("READY "));
        return node;
    }

    private static class Node {
        final File dir;
        final Process process;
        final Writer in;
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        final StringBuffer log = new StringBuffer();

        Node(File dir, Process process) {
            this.dir = dir;
            this.process = process;
            this.in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader r = new BufferedReader(new InputStreamReader(Node.this.process.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = r.readLine()) != null) {
                            int at = line.indexOf("@@");
                            if (at >= 0) {
                                answers.add(line.substring(at + 2));
                            } else if (log.length() < 200000) {
                                log.append(line).append('\n');
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        String ask(String command) throws Exception {
            in.write(command + "\n");
            in.flush();
            String answer = answers.poll(15, TimeUnit.SECONDS);
            assertNotNull("no answer to " + command + ":\n" + log, answer);
            return answer;
        }

        void stop() throws Exception {
            try {
                in.write("stop\n");
                in.flush();
            } catch (Exception ignored) {
                // already gone
            }
            if (!process.waitFor(15, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        }
    }

    private static String read(File f) throws Exception {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
