/*
 * Tests the Redis detector against a real local redis-server and is skipped when the binary is
 * missing. setUp builds the in-memory state service fixture and starts a server. tearDown
 * null-checks both, because the assumption can stop setUp before either is set. params builds the
 * settings map for the detector. One test shows a good save; the other shows that bad settings
 * throw DetectorException and leave the standalone type saved.
 */
package com.fr.store;

import com.fr.store.detector.Detector;
import com.fr.store.detector.assist.DefaultDetectorParameterCollection;
import com.fr.store.detector.assist.DetectorException;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.impl.redis.RedisConfig;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Redis detector as the state service settings use it: the components register their
 * detectors, the detector of the chosen type pings the given server and, on pingAndSet, saves it
 * as the state server.
 */
public class RedisDetectorTest {

    private RedisStateServiceSwitch env;
    private LocalRedisServer redis;

    @Before
    public void setUp() throws Exception {
        Assume.assumeTrue("redis-server is not installed", LocalRedisServer.binary() != null);
        env = new RedisStateServiceSwitch();
        redis = LocalRedisServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (redis != null) {
            redis.stop();
        }
        if (env != null) {
            env.close();
        }
    }

    @Test
    public void pingAndSetSavesTheServerAsStateServer() throws Exception {
        Detector detector = DetectorUtils.build("redis");
        // The first pingAndSet returns false. Saving the same settings again, once they are
        // stored, returns true.
        assertFalse(detector.pingAndSet(params(redis.getPort(), true)));
        assertEquals("redis", StateServerConfig.getInstance().getType());
        assertTrue(StateServerConfig.getInstance().isShareMode());
        assertEquals(redis.getPort(), RedisConfig.getInstance().getPort());
        assertEquals("127.0.0.1", RedisConfig.getInstance().getHost());
        assertTrue(detector.testConnection());
        assertTrue(detector.pingAndSet(params(redis.getPort(), true)));
    }

    @Test
    public void unreachableOrClosedSettingsAreRefusedAndNotSaved() throws Exception {
        Detector detector = DetectorUtils.build("redis");
        // A port the OS has just released, so nothing should be listening on it.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertRefused(detector, params(freePort, true));
        // Settings with open set to false are refused even though the server is reachable.
        assertRefused(detector, params(redis.getPort(), false));
        // getConfig hands back the map that is then edited, so settings without a password key are
        // refused even though the server needs none.
        Map<String, Object> noPassword = params(redis.getPort(), true).getConfig();
        noPassword.remove("password");
        DefaultDetectorParameterCollection incomplete = params(redis.getPort(), true);
        incomplete.setConfig(noPassword);
        assertRefused(detector, incomplete);
        // After the three refusals the saved type is still standalone, so none of them was stored.
        assertEquals("standalone", StateServerConfig.getInstance().getType());
        try {
            DetectorUtils.build("no-such-type");
            fail("an unknown type has no detector");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    private static void assertRefused(Detector detector, DefaultDetectorParameterCollection params) throws Exception {
        try {
            detector.pingAndSet(params);
            fail("settings must be refused");
        } catch (DetectorException expected) {
            // refused
        }
    }

    /**
     * The port is passed as a string and the password as empty.
     */
    private static DefaultDetectorParameterCollection params(int port, boolean open) {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("host", "127.0.0.1");
        config.put("port", String.valueOf(port));
        config.put("password", "");
        DefaultDetectorParameterCollection params = new DefaultDetectorParameterCollection();
        params.setOpen(open);
        params.setConfig(config);
        return params;
    }
}
