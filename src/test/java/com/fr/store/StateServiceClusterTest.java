package com.fr.store;

import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.io.sync.ClusterNodes;
import com.fr.third.redis.clients.jedis.Jedis;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two cluster nodes ({@link ClusterNodes}: JVMs of their own on one shared FineDB server) whose
 * state service is a redis-server on loopback, as saved in FineDB; no initial hosts are given to
 * their channels, which take them from the alive nodes the state service lists. The redis-server
 * also holds a few hundred keys of another program.
 */
public class StateServiceClusterTest {

    @Rule
    public final ClusterNodes cluster = new ClusterNodes();

    private LocalRedisServer redis;

    @Before
    public void setUp() throws Exception {
        // Without a redis-server binary the test is skipped, not failed.
        Assume.assumeTrue("redis-server is not installed", LocalRedisServer.binary() != null);
        redis = LocalRedisServer.start();
        // keys of another program on the same redis-server, which a scan pages through
        Jedis jedis = new Jedis("127.0.0.1", redis.getPort());
        try {
            for (int i = 0; i < 300; i++) {
                jedis.set("other-program:" + i, "x");
            }
        } finally {
            jedis.close();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (redis != null) {
            redis.stop();
        }
    }

    @Test
    public void nodesFindEachOtherAgreeOnTheMasterAndShareSessions() throws Exception {
        // Both nodes are pointed at the same redis-server port through a system property.
        String state = "-Dsync.test.redis=" + redis.getPort();
        ClusterNodes.Node a = cluster.startNode("a", state);
        ClusterNodes.Node b = cluster.startNode("b", state);
        // Both nodes must report "2 2". On failure the message shows A's view and B's log.
        assertEquals(a.ask("view x") + "\n" + b.log, "2 2", ClusterNodes.awaitAnswer(b, "view", "2 2"));
        assertEquals("2 2", ClusterNodes.awaitAnswer(a, "view", "2 2"));

        String master = a.ask("master");
        // "NONE" means no master was chosen.
        assertNotEquals(a.log.toString(), "NONE", master);
        assertEquals(master, b.ask("master"));

        // a session made on B: a request for it on A goes to B
        assertEquals("s-on-b", b.ask("session s-on-b"));
        assertEquals("node-b", a.ask("forward s-on-b"));

        // the node that is not the master crashes: the master tells of it in its message pool
        ClusterNodes.Node survivor = "node-a".equals(master) ? a : b;
        ClusterNodes.Node crashed = survivor == a ? b : a;
        crashed.kill();
        String messages = "";
        // Poll the message pool every 500 ms, for up to 60 s, until it holds anything.
        long end = System.currentTimeMillis() + 60000;
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            messages = survivor.ask("pool");
        }
        // (the node's locale files have no text for the reminder, so its key is the content)
        assertTrue(messages + "\n" + survivor.log, messages.contains(ClusterMessageTemplate.CLUSTER_CRASH_REMINDER_ID.getLocaleKey()));
    }
}
