/*
 * Tests the state store through StateHubManager on each backend: the in-memory standalone one the
 * fixture starts on, a single redis-server, a password-protected one and a three-node cluster.
 * Each test gets a new RedisStateServiceSwitch in setUp and switches it with toRedis or
 * toRedisCluster where needed; these calls skip the test when redis-server is missing. tearDown
 * closes the fixture, which switches back to standalone and stops the servers. exercise runs one
 * fixed sequence of value, alias, delete, expiry and lock checks, so every backend is held to the
 * same steps.
 */
package com.fr.store;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineExpirableItem;
import com.fr.collections.cluster.client.StoreClusterCollectionsClient;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.general.IOUtils;
import com.fr.serialization.Serializer;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.store.impl.MemoryStore;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerFacade;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The state store as the program switches it: StateServerConfig names the type, the component
 * service switches StateHubManager to that backend, and named services are handed out by
 * StateHubManager. Runs on a real redis-server and on the standalone memory store.
 */
public class StateHubServiceTest {

    /**
     * Set to null by the test that closes it itself, so tearDown does not close it twice.
     */
    private RedisStateServiceSwitch env;

    @Before
    public void setUp() {
        env = new RedisStateServiceSwitch();
    }

    @After
    public void tearDown() throws Exception {
        if (env != null) {
            env.close();
        }
    }

    @Test
    public void redisStateServiceKeepsValuesAliasesExpiryAndLocks() throws Exception {
        env.toRedis();
        // The switch also replaces the collections client, not only the state store.
        assertTrue(FineCollections.getInstance().getClient() instanceof StoreCollectionsClient);
        exercise(StateHubManager.applyForService("store-test-redis"));
    }

    @Test
    public void redisWithPasswordServesTheStateStoreAndCollections() throws Exception {
        env.toRedis("s3cret");
        StateHubService service = StateHubManager.applyForService("store-test-password");
        service.put("k", "v");
        assertEquals("v", service.get("k"));
        // A new counter starts at 0, so the first increment gives 1. This shows the collections
        // client also works against the password-protected server.
        assertEquals(1L, FineCollections.getInstance().getClient().getAtomicLong("store-test-counter").incrementAndGet());
    }

    @Test
    public void redisClusterStateServiceKeepsValuesAliasesExpiryAndLocks() throws Exception {
        env.toRedisCluster();
        assertTrue(FineCollections.getInstance().getClient() instanceof StoreClusterCollectionsClient);
        exercise(StateHubManager.applyForService("store-test-cluster"));
    }

    @Test
    public void standaloneStateServiceKeepsValuesAliasesExpiryAndLocks() throws Exception {
        // as the server starts it: the configured type, standalone by default
        assertTrue(StateHubManager.isReady());
        // No switch is made here, so the type is the fixture's default, standalone.
        assertTrue(FineCollections.getInstance().getClient() instanceof StandaloneCollectionsClient);
        exercise(StateHubManager.applyForService("store-test-standalone"));
    }

    @Test
    public void unknownTypeFallsBackToStandaloneAndMarksCrash() throws Exception {
        env.toRedis();
        // An unknown type falls back to standalone collections and sets the crash flag, and the
        // store still serves put and get.
        StateServiceComponentService.getInstance().switchTo("no-such-type");
        assertTrue(FineCollections.getInstance().getClient() instanceof StandaloneCollectionsClient);
        assertTrue(StateServiceHealthHelper.getInstance().isCrash());
        StateHubService service = StateHubManager.applyForService("store-test-fallback");
        service.put("k", "v");
        assertEquals("v", service.get("k"));
    }

    @Test
    public void switchingBackendReachesServicesHandedOutBefore() throws Exception {
        // Handed out before the switch, and the same instance must reach redis afterwards.
        StateHubService service = StateHubManager.applyForService("store-test-switch");
        service.put("k", "memory");
        env.toRedis();
        assertSame(service, StateHubManager.applyForService("store-test-switch"));
        // The value put in memory is not carried over to redis.
        assertNull(service.get("k"));
        service.put("k", "redis");
        assertEquals("redis", service.get("k"));
        // The count is 1, so only the value put on redis is counted.
        assertEquals(1L, service.getMonitor().getStateCount());
    }

    @Test
    public void restartWithRedisSavedComesUpOnRedis() throws Exception {
        env.toRedis();
        StateHubManager.applyForService("store-test-restart").put("k", "kept");
        // restart rebuilds the module tree from the saved configuration. The redis-server keeps
        // running, so the value put before the restart is read back.
        env.restart();
        assertTrue(FineCollections.getInstance().getClient() instanceof StoreCollectionsClient);
        assertEquals("kept", StateHubManager.applyForService("store-test-restart").get("k"));
    }

    @Test
    public void redisReadsAValueWithTheSerializerItWasSavedWith() throws Exception {
        env.toRedis();
        StateHubService service = StateHubManager.applyForService("store-test-serializer");
        Serializer<String> utf8 = new Serializer<String>() {
            @Override
            public void serialize(String obj, OutputStream outputStream) throws Exception {
                outputStream.write(obj.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public String deserialize(InputStream inputStream) throws Exception {
                return IOUtils.inputStream2String(inputStream, "UTF-8");
            }
        };
        // The value is read with the same serializer it was written with.
        service.put("k", "custom", utf8);
        assertEquals("custom", service.get("k", utf8));
    }

    @Test
    public void redisReadRenewsSlidingExpiry() throws Exception {
        env.toRedis();
        StateHubService service = StateHubManager.applyForService("store-test-sliding");
        // The timings read the expiry as milliseconds. Four reads 250 ms apart span 1000 ms,
        // longer than 600, so each read must renew the expiry. After the last read, 800 ms without
        // a read is longer than 600 and the key is gone.
        service.put("k", "v", 600);
        for (int i = 0; i < 4; i++) {
            Thread.sleep(250);
            assertEquals("v", service.get("k"));
        }
        Thread.sleep(800);
        assertNull(service.get("k"));
    }

    @Test
    public void redisSweeperRemovesExpiredEntriesWithTheirAliases() throws Exception {
        // Sweeps every 200 ms instead of the 5 minutes (5 * 60 * 1000) restored in finally, so the
        // 100 ms entry is removed within the 700 ms wait.
        Configurations.update(new WorkerFacade(RedisConfig.class) {
            @Override
            public void run() {
                RedisConfig.getInstance().setExpireStateRemoveInterval(200);
            }
        });
        try {
            env.toRedis();
            StateHubService service = StateHubManager.applyForService("store-test-sweep");
            // The converter gives the expiring entry the alias group. kept shares that alias
            // without an expiry, so the sweep must remove only the link from gone to the alias.
            service.put("gone", "v", new Converter<Object>() {
                @Override
                public String[] createAlias(Object pojo) {
                    return new String[]{"group"};
                }
            }, 100L);
            service.put("kept", "w", "group");
            Thread.sleep(700);
            assertEquals(Collections.singleton("kept"), service.getAllKeys());
            assertEquals(Collections.singleton("kept"), service.keysOfSameAlias("group"));
            assertTrue(service.aliasesOfKey("gone").isEmpty());
        } finally {
            Configurations.update(new WorkerFacade(RedisConfig.class) {
                @Override
                public void run() {
                    RedisConfig.getInstance().setExpireStateRemoveInterval(5 * 60 * 1000);
                }
            });
        }
    }

    @Test
    public void redisAndRedisClusterListEveryItemOfACollection() throws Exception {
        env.toRedis();
        // Fifty keys are listed first on single redis, then again after switching to the cluster.
        assertEquals(50, fiftyItems().getAllItemKeys().size());
        env.toRedisCluster();
        assertEquals(50, fiftyItems().getAllItemKeys().size());
    }

    @Test
    public void stoppedStateServiceLeavesNoMemoryStoreCleanThread() throws Exception {
        // close switches back to standalone, then stops the module tree
        env.close();
        env = null;
        // Finds the cleaning thread by name among all live threads and waits up to 5 s for it to
        // end before checking that it has.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(MemoryStore.class.getName() + " state clean Thread")) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    /**
     * Writes keys k0 to k49, each with value v, into the named item of whichever collections
     * client is current.
     */
    private static FineExpirableItem<String> fiftyItems() {
        FineExpirableItem<String> item = FineCollections.getInstance().getClient().getExpirableItem("store-test-items");
        for (int i = 0; i < 50; i++) {
            item.set("k" + i, "v");
        }
        return item;
    }

    private void exercise(StateHubService service) throws Exception {
        // Clears first so entries left by an earlier run do not change what getAllKeys returns.
        service.clearAll();
        service.put("plain", "value");
        assertEquals("value", service.get("plain"));

        // a has two aliases and b has one. Deleting a must drop it from both, leaving other empty.
        service.put("a", "A", "group", "other");
        service.put("b", "B", "group");
        assertEquals(new HashSet<Object>(Arrays.asList("A", "B")), new HashSet<Object>(service.getAlias("group")));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), service.keysOfSameAlias("group"));
        assertEquals(new HashSet<String>(Arrays.asList("group", "other")), service.aliasesOfKey("a"));

        service.delete("a");
        assertNull(service.get("a"));
        assertEquals(Collections.<Object>singletonList("B"), service.getAlias("group"));
        assertTrue(service.getAlias("other").isEmpty());

        // Deleting an alias also deletes the keys under it, so b is gone as well.
        service.deleteAlias("group");
        assertNull(service.get("b"));

        // Only plain is left after the key and alias deletions.
        assertEquals(Collections.singleton("plain"), service.getAllKeys());
        assertEquals(Collections.<String, Object>singletonMap("plain", "value"), service.getAllEntries());

        // short expires 300 ms after the put, so after the 450 ms sleep it is gone.
        service.put("short", "lived", 300);
        // saved again without an expiry, the key no longer expires
        service.put("renewed", "first", 300);
        service.put("renewed", "second");
        assertEquals("lived", service.get("short"));
        Thread.sleep(450);
        assertNull(service.get("short"));
        assertEquals("second", service.get("renewed"));

        // setIfNotExist succeeds only when the key is absent, and deleteLock frees it for the next
        // owner.
        assertTrue(service.setIfNotExist("lock-key", "owner"));
        assertFalse(service.setIfNotExist("lock-key", "other"));
        assertTrue(service.deleteLock("lock-key"));
        assertTrue(service.setIfNotExist("lock-key", "other"));
        service.deleteLock("lock-key");

        service.clearAll();
        assertNull(service.get("plain"));
    }
}
