package com.fr.io.sync;

import com.fr.config.DbPropertiesFile;
import com.fr.stable.StableUtils;
import com.fr.third.org.hsqldb.server.Server;
import org.junit.rules.ExternalResource;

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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Cluster nodes for one test, each in a JVM of its own (the cluster and resource statics allow one
 * node per JVM), started by {@link SyncNodeMain} from the program's module tree on workspaces of
 * their own. Like the nodes of a real cluster they share one FineDB, here an HSQLDB server on
 * loopback: the cluster id, channel names, auth value and state service settings all come from it.
 */
public class ClusterNodes extends ExternalResource {

    private Server db;
    private File base;
    private String ports, hosts;
    private final List<Node> nodes = new ArrayList<Node>();

    @Override
    protected void before() throws Exception {
        base = Files.createTempDirectory("cluster-nodes").toFile();
        db = new Server();
        db.setLogWriter(null);
        db.setErrWriter(null);
        db.setAddress("127.0.0.1");
        db.setPort(freePort());
        db.setDatabaseName(0, "finedb");
        db.setDatabasePath(0, "mem:finedb");
        db.setSilent(true);
        // noSystemExit keeps shutdown from ending the test JVM. The database is in memory, so its
        // data lives only while this server runs.
        db.setNoSystemExit(true);
        db.start();
        int core = freePort(), member = freePort(), sync = freePort();
        // The node gets these channel ports as sync.test.ports; hosts lists the same ports in
        // JGroups' host[port] form.
        ports = "core=" + core + ",member=" + member + ",file_sync=" + sync;
        hosts = "127.0.0.1[" + core + "],127.0.0.1[" + member + "],127.0.0.1[" + sync + "]";
    }

    @Override
    protected void after() {
        try {
            // Nodes stop before the database they are connected to. The finally shuts the database
            // and deletes the workspaces even when a node fails to stop.
            for (Node node : nodes) {
                node.stop();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            db.shutdown();
            StableUtils.deleteFile(base);
        }
    }

    public File getBase() {
        return base;
    }

    /**
     * Starts a node whose JGroups channels are given the start ports of all channels as initial
     * hosts, as an administrator sets them where no state service lists the alive nodes.
     */
    public Node startNode(String name) throws Exception {
        return startNode(name, "-Djgroups.tcpping.initial_hosts=" + hosts);
    }

    /**
     * @param flags further JVM flags of the node
     */
    public Node startNode(String name, String... flags) throws Exception {
        File dir = new File(base, name);
        DbPropertiesFile.write(dir, "jdbc:hsqldb:hsql://127.0.0.1:" + db.getPort() + "/finedb");
        // Files.write creates no folders, so config must already exist once DbPropertiesFile.write
        // has run.
        File config = new File(dir, "config");
        // the node id, which would otherwise be the same for every node of this machine
        Files.write(new File(config, "cluster.properties").toPath(), ("id=node-" + name + "\n").getBytes(StandardCharsets.UTF_8));
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // the flags the server needs, as this JVM was given them (the build's server.jvm.flags)
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            // Only module-access flags and -Dcom.fr.third. properties are passed on; other flags
            // of this JVM, such as debug agents, are not.
            if (arg.startsWith("--add-") || arg.startsWith("-Dcom.fr.third.")) {
                cmd.add(arg);
            }
        }
        cmd.addAll(Arrays.asList("-Djava.net.preferIPv4Stack=true", "-Xmx512m",
                "-Djgroups.bind_addr=127.0.0.1", "-Djgroups.join_timeout=1000", "-Dsync.test.ports=" + ports));
        cmd.addAll(Arrays.asList(flags));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SyncNodeMain.class.getName(), dir.getAbsolutePath()));
        // stderr goes into the same stream, so the reader thread sees the node's whole output.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
        Node node = new Node(dir, pb.start());
        nodes.add(node);
        // The first answer must arrive within 40 s and begin with "READY "; poll gives null on
        // timeout, and the assert then shows the node's log.
        String ready = node.answers.poll(40, TimeUnit.SECONDS);
        assertNotNull("node " + name + " did not start:\n" + node.log, ready);
        assertTrue(ready, ready.startsWith("READY "));
        return node;
    }

    /**
     * Asks until the node gives the expected answer, for up to 15 s; returns the last answer.
     */
    public static String awaitAnswer(Node node, String command, String expected) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        String answer = node.ask(command);
        // The command is asked at least once, then every 200 ms until the deadline. The last
        // answer is returned even if it differs, and the caller checks it.
        while (!expected.equals(answer) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            answer = node.ask(command);
        }
        return answer;
    }

    /**
     * One node: its workspace, its process, and the answers it gives to the commands sent to it.
     */
    public static class Node {
        public final File dir;
        final Process process;
        final Writer in;
        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        /**
         * StringBuffer because the reader thread appends while the test thread reads it.
         */
        public final StringBuffer log = new StringBuffer();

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
                            // A line with "@@" anywhere is an answer, namely the text after the
                            // marker. Other lines go to the log, which stops growing past 200000
                            // characters.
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
            // A daemon thread keeps the test JVM from waiting on it; it ends when the node's
            // output reaches end of stream.
            reader.setDaemon(true);
            reader.start();
        }

        public String ask(String command) throws Exception {
            in.write(command + "\n");
            in.flush();
            // Answers are taken in the order they arrive, so a late answer to one command would be
            // taken as the answer to the next.
            String answer = answers.poll(15, TimeUnit.SECONDS);
            assertNotNull("no answer to " + command + ":\n" + log, answer);
            return answer;
        }

        /**
         * Ends the node's JVM at once, as a crash does.
         */
        public void kill() throws Exception {
            process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }

        void stop() throws Exception {
            try {
                // Writing fails once the node is gone, as after kill, and that is ignored.
                in.write("stop\n");
                in.flush();
            } catch (Exception ignored) {
                // already gone
            }
            // The node has 15 s to stop by itself before it is ended by force.
            if (!process.waitFor(15, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
