/*
 * Runs real redis-server processes for tests, each on a port the OS picks and with its own
 * temporary directory for data and log, with persistence turned off. start and startWithPassword
 * go through a retry loop around tryStart, which launches the process and polls a TCP connection
 * until it is accepted or the process dies. startCluster starts three cluster-enabled servers,
 * joins them with the redis-cli next to the binary and waits for each node to report
 * cluster_state:ok. stop and stopAll end the processes and delete their directories. Callers check
 * binary() first, because startup throws when it is null.
 */
package com.fr.store;

import com.fr.stable.StableUtils;
import com.fr.third.redis.clients.jedis.Jedis;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A real redis-server started on a free loopback port for a test, and stopped after it.
 */
public class LocalRedisServer {

    /**
     * Checked in this order, and the first executable path is used.
     */
    private static final String[] BINARIES = {"/usr/bin/redis-server", "/usr/local/bin/redis-server"};

    /**
     * The process, port and temporary directory of one server. The directory holds the log and,
     * for cluster nodes, nodes.conf, and stop deletes it.
     */
    private final Process process;
    private final int port;
    private final File dir;

    private LocalRedisServer(Process process, int port, File dir) {
        this.process = process;
        this.port = port;
        this.dir = dir;
    }

    /**
     * @return the binary, or null when redis-server is not installed
     */
    public static String binary() {
        for (String path : BINARIES) {
            if (new File(path).canExecute()) {
                return path;
            }
        }
        return null;
    }

    /**
     * A standalone server with no extra arguments.
     */
    public static LocalRedisServer start() throws Exception {
        return start(false);
    }

    /**
     * A server that asks clients for the given password.
     */
    public static LocalRedisServer startWithPassword(String password) throws Exception {
        // Extra arguments go after the defaults, so redis-server gets --requirepass and the value
        // as its last two arguments.
        return start(false, "--requirepass", password);
    }

    /**
     * Starts three cluster-enabled servers and joins them into one cluster (no replicas) with
     * redis-cli; the servers are returned in the order given to the cluster.
     */
    public static LocalRedisServer[] startCluster() throws Exception {
        // Slots are filled one at a time, so on failure stopAll stops only the nodes already
        // started and skips the null ones.
        LocalRedisServer[] nodes = new LocalRedisServer[3];
        try {
            List<String> command = new ArrayList<String>();
            // redis-cli is taken from the directory of redis-server, for example
            // /usr/bin/redis-cli for /usr/bin/redis-server.
            command.add(new File(new File(binary()).getParentFile(), "redis-cli").getPath());
            command.add("--cluster");
            command.add("create");
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = start(true);
                command.add("127.0.0.1:" + nodes[i].getPort());
            }
            // With zero replicas each of the three nodes is a master. --cluster-yes answers the
            // confirmation prompt, so the command runs without input.
            command.add("--cluster-replicas");
            command.add("0");
            command.add("--cluster-yes");
            // The output goes to create.log in the first node's directory, so it is deleted with
            // that node.
            Process create = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.to(new File(nodes[0].dir, "create.log"))).start();
            if (create.waitFor() != 0) {
                throw new IllegalStateException("redis-cli could not create the cluster");
            }
            // One 10-second budget is shared by all three nodes, not 10 seconds each.
            long end = System.currentTimeMillis() + 10000;
            for (LocalRedisServer node : nodes) {
                while (!node.clusterOk()) {
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException("redis cluster did not become ok");
                    }
                    Thread.sleep(50);
                }
            }
            return nodes;
        } catch (Exception e) {
            // Stops the servers already started before rethrowing, so a failed cluster leaves none
            // of them running.
            stopAll(nodes);
            throw e;
        }
    }

    /**
     * Null entries are skipped, so a partly filled array from a failed startCluster can be passed.
     */
    public static void stopAll(LocalRedisServer[] nodes) throws Exception {
        for (LocalRedisServer node : nodes) {
            if (node != null) {
                node.stop();
            }
        }
    }

    /**
     * Opens a new connection for each poll and closes it in finally. The test is a substring match
     * on the CLUSTER INFO reply.
     */
    private boolean clusterOk() {
        Jedis jedis = new Jedis("127.0.0.1", port);
        try {
            return jedis.clusterInfo().contains("cluster_state:ok");
        } finally {
            jedis.close();
        }
    }

    /**
     * Makes at most three attempts. tryStart cleans up after a failed attempt and returns null,
     * and a third null ends in IllegalStateException.
     */
    private static LocalRedisServer start(boolean cluster, String... extra) throws Exception {
        // a free port can be taken by another process before redis binds it: try again on another
        for (int attempt = 1; ; attempt++) {
            LocalRedisServer server = tryStart(cluster, extra);
            if (server != null) {
                return server;
            }
            if (attempt == 3) {
                throw new IllegalStateException("redis-server did not start");
            }
        }
    }

    private static LocalRedisServer tryStart(boolean cluster, String... extra) throws Exception {
        // The port is released before redis binds it, which is why a start can fail and is
        // retried.
        int port = freePort();
        File dir = Files.createTempDirectory("redis-" + port).toFile();
        // An empty --save turns off snapshots and --appendonly no turns off the append-only file,
        // so nothing is written outside the temporary directory.
        List<String> command = new ArrayList<String>(Arrays.asList(binary(), "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no", "--dir", dir.getPath()));
        if (cluster) {
            // the bus port is given, not port + 10000, which may be taken or past 65535
            command.addAll(Arrays.asList("--cluster-enabled", "yes", "--cluster-port", String.valueOf(freePort()),
                    "--cluster-config-file", new File(dir, "nodes.conf").getPath()));
        }
        command.addAll(Arrays.asList(extra));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        File log = new File(dir, "redis.log");
        builder.redirectOutput(ProcessBuilder.Redirect.to(log));
        Process process = builder.start();
        // Polls every 50 ms for up to 10 s, and the first connection that opens shows redis is
        // listening. The loop also ends as soon as the process exits, for example when the port
        // was taken.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && process.isAlive()) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return new LocalRedisServer(process, port, dir);
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        // The log is printed to stderr before the directory holding it is deleted.
        process.destroyForcibly();
        System.err.println("redis-server did not start on port " + port + ":\n" + new String(Files.readAllBytes(log.toPath())));
        StableUtils.deleteFile(dir);
        return null;
    }

    /**
     * Port 0 lets the OS pick an unused port. The socket is closed on return, so the port is only
     * free, not reserved.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * destroy asks the process to end and waitFor blocks until it has, so the directory is not
     * deleted while redis can still write to it.
     */
    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
        StableUtils.deleteFile(dir);
    }
}
