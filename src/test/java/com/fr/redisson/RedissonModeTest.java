/*
 * Checks that when the switch points the state service at Redis, the single-server mode accepts
 * and the cluster mode refuses, and that store factories from two separate components see each
 * other's changes for one session id. setUp makes the switch before each test. tearDown shuts down
 * both factories and closes the switch last, so a failed test still releases them.
 */
package com.fr.redisson;

import com.fr.store.RedisStateServiceSwitch;
import com.fr.store.fun.impl.RedisStateServiceComponent;
import com.fr.third.socketio.store.Store;
import com.fr.third.socketio.store.StoreFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The single-server Redisson mode, as the Redis state service component builds the socket.io store
 * factory from it: two nodes' factories share the socket.io session stores on one redis-server.
 */
public class RedissonModeTest {

    private RedisStateServiceSwitch env;
    private StoreFactory nodeA;
    private StoreFactory nodeB;

    @Before
    public void setUp() throws Exception {
        env = new RedisStateServiceSwitch();
    }

    @After
    public void tearDown() throws Exception {
        // The null checks cover a test that failed before it created both factories.
        if (nodeA != null) {
            nodeA.shutdown();
        }
        if (nodeB != null) {
            nodeB.shutdown();
        }
        env.close();
    }

    @Test
    public void socketSessionStoreIsSharedBetweenNodes() throws Exception {
        env.toRedis();
        // The two accept checks show which mode this environment selects: single-server, not
        // cluster.
        assertTrue(new RedisRedissonMode().accept());
        assertFalse(new RedisClusterRedissonMode().accept());
        nodeA = new RedisStateServiceComponent().getStoreFactory();
        nodeB = new RedisStateServiceComponent().getStoreFactory();
        UUID session = UUID.randomUUID();
        Store onA = nodeA.createStore(session);
        onA.set("user", "alice");
        // A store for the same session id on node B reads the value A wrote, which holds only if
        // both go through the shared server rather than local memory.
        Store onB = nodeB.createStore(session);
        assertEquals("alice", onB.get("user"));
        // Deleting through B is seen through A, so the sharing works both ways.
        onB.del("user");
        assertFalse(onA.has("user"));
    }
}
