/*
 * Runs two Ehcache cache managers in one JVM that join over the JGroups GENERAL_CACHE stack on
 * loopback. It checks that puts, updates and removals on either node reach the other, and that a
 * cache added later on node B gets A's entries. setUp saves the global state it changes (FineDB
 * option, default cache manager, system properties) and points the stack at a free port and a
 * temporary disk store. startTwoNodes starts node A through a module tree, removes A's name from
 * Ehcache's static manager registry and builds node B; each test calls it first. tearDown shuts B
 * down, stops A, closes the channels and restores every saved value.
 */
package com.fr.ehcache;

import com.fr.cache.jgroups.DefaultCacheManagerConfig;
import com.fr.cache.jgroups.JGroupsClusterCacheActivator;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.ClusterCore;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.engine.activator.ClusterPrepare;
import com.fr.config.InMemoryConfig;
import com.fr.finedb.FineDBProperties;
import com.fr.ehcache.cluster.peer.JGroupsCacheReplicatorFactory;
import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.manager.FineCacheManager;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.stable.StableUtils;
import com.fr.third.net.sf.ehcache.Cache;
import com.fr.third.net.sf.ehcache.CacheManager;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Element;
import com.fr.third.net.sf.ehcache.config.CacheConfiguration;
import com.fr.third.net.sf.ehcache.config.PersistenceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Two cache nodes in one JVM: node A through the program's JGroupsClusterCacheActivator, node B
 * a second FineCacheManager on the same config, both in cluster mode, joined over the
 * GENERAL_CACHE stack on loopback.
 */
public class JGroupsCacheReplicationTest {

    /**
     * Swaps in the in-memory configuration layer for each test, so the cluster and cache settings
     * written in setUp go there and are dropped when the rule stops.
     */
    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    /**
     * Previous values of the jgroups system properties, null when unset; tearDown hands them to
     * restore.
     */
    private String oldBindAddr, oldHosts, oldJoinTimeout;
    /**
     * Typed Object because the field is only reached reflectively.
     */
    private Object oldDBOption;
    private FineCacheManager oldDefault;
    private File dir;
    private Module nodeA;
    private CacheManager managerA, managerB;

    @Before
    public void setUp() throws Exception {
        // Saved before anything in the test can read the option, so tearDown can set the same
        // object back.
        oldDBOption = dbOption().get(FineDBProperties.getInstance());
        oldDefault = EhCacheFactory.getDefaultManager();
        dir = Files.createTempDirectory("cache-nodes").toFile();
        int port;
        // A ServerSocket on port 0 gets a free port from the system; it is closed at once so
        // JGroups can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The general_cache stack starts from this port.
        FineClusterConfig.getInstance().setStartPorts(Collections.singletonMap("general_cache", port));
        oldBindAddr = System.getProperty("jgroups.bind_addr");
        // Both nodes bind to loopback.
        System.setProperty("jgroups.bind_addr", "127.0.0.1");
        oldJoinTimeout = System.getProperty("jgroups.join_timeout");
        // A 500 ms join timeout keeps the nodes from waiting long at startup.
        System.setProperty("jgroups.join_timeout", "500");
        oldHosts = System.getProperty("jgroups.tcpping.initial_hosts");
        // TCPPING's host[port] form lists the one known member address, so node B finds node A on
        // the chosen port.
        System.setProperty("jgroups.tcpping.initial_hosts", "127.0.0.1[" + port + "]");
        ((DefaultCacheManagerConfig) DefaultCacheManagerConfig.getInstance()).setDiskStorePath(dir.getAbsolutePath());
        // the cache stack is only used in cluster mode
        ClusterBridge.setCluster(new ClusterCore());
    }

    @After
    public void tearDown() throws Exception {
        // Null checks cover a test that failed before startTwoNodes; B is shut down before A is
        // stopped.
        if (managerB != null) {
            managerB.shutdown();
        }
        if (nodeA != null) {
            nodeA.stop();
        }
        // the peers close their channels, which stay listed until the cluster's own shutdown
        JChannelFactory.shutdown();
        // Puts the default manager from before the test back into EhCacheFactory's static field,
        // replacing node A's.
        Field f = EhCacheFactory.class.getDeclaredField("defaultManager");
        f.setAccessible(true);
        f.set(null, oldDefault);
        // enableBackupID in startTwoNodes turns this static flag on; it is reset to false here.
        Field backup = MachineMarker.class.getDeclaredField("backupIdEnabled");
        backup.setAccessible(true);
        backup.setBoolean(null, false);
        // Takes away the ClusterCore set in setUp.
        ClusterBridge.setCluster(null);
        restore("jgroups.bind_addr", oldBindAddr);
        restore("jgroups.tcpping.initial_hosts", oldHosts);
        restore("jgroups.join_timeout", oldJoinTimeout);
        StableUtils.deleteFile(dir);
        // the cluster id is derived from the FineDB options, which are read once and kept
        dbOption().set(FineDBProperties.getInstance(), oldDBOption);
    }

    /**
     * Accessible handle on FineDBProperties' option field, used to save and restore it.
     */
    private static Field dbOption() throws Exception {
        Field f = FineDBProperties.class.getDeclaredField("option");
        f.setAccessible(true);
        return f;
    }

    /**
     * A null value means the property was unset before; System.setProperty rejects null, so it is
     * cleared instead.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * The replication settings DefaultDBCacheRegion gives its caches in cluster mode.
     */
    private static FineCacheConfig replicated(final String name) {
        // Eternal, in-memory only, with a JGroups replicator as the sole event listener.
        return new FineCacheConfig() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isEternal() {
                // Eternal together with zero idle and live times means entries do not expire while
                // the test waits on them.
                return true;
            }

            @Override
            public int getTimeToIdleSecond() {
                return 0;
            }

            @Override
            public int getTimeToLiveSecond() {
                return 0;
            }

            @Override
            public String getMemoryStoreEvictionPolicy() {
                return "LRU";
            }

            @Override
            public long getDiskExpiryThreadIntervalSeconds() {
                return 120;
            }

            @Override
            public ClassLoader getClassLoader() {
                return null;
            }

            @Override
            public PersistenceConfiguration getPersistenceConfiguration() {
                // NONE keeps entries off disk, so only replication can carry them between nodes.
                return new PersistenceConfiguration().strategy(PersistenceConfiguration.Strategy.NONE);
            }

            @Override
            public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations() {
                CacheConfiguration.CacheEventListenerFactoryConfiguration config = new CacheConfiguration.CacheEventListenerFactoryConfiguration();
                config.setClass(JGroupsCacheReplicatorFactory.class.getName());
                // Synchronous replication, with updates sent as copies of the new value, so the
                // other node holds the value itself.
                config.setProperties("replicateAsynchronously=false, "
                        + "replicatePuts=true, "
                        + "replicateUpdates=true, "
                        + "replicateUpdatesViaCopy=true, "
                        + "replicateRemovals=true");
                return new CacheConfiguration.CacheEventListenerFactoryConfiguration[]{config};
            }

            @Override
            public CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration() {
                return null;
            }
        };
    }

    private void startTwoNodes() throws Exception {
        // Node A is the module tree of ClusterPrepare and the cache activator, parsed directly
        // without an XML file.
        nodeA = FineModuleParser.simpleParse(new ClusterPrepare(), new JGroupsClusterCacheActivator());
        nodeA.start();
        // After start the default manager is node A's.
        managerA = EhCacheFactory.getDefaultManager();
        // one JVM allows one cache manager per name, while the cache cluster is named after it
        Field f = CacheManager.class.getDeclaredField("CACHE_MANAGERS_MAP");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).remove(managerA.getName());
        // Turned on before B is built; tearDown sets the backupIdEnabled flag back to false.
        MachineMarker.enableBackupID();
        managerB = new FineCacheManager(DefaultCacheManagerConfig.getInstance());
        // B takes the stack's name, the same one A uses, which is why A's registry entry had to
        // go.
        assertEquals(ProtocolStackType.GENERAL_CACHE.getName(), managerB.getName());
    }

    /**
     * Polls every 20 ms for up to 5000 ms and returns as soon as the value matches; on timeout it
     * returns quietly and leaves the assert that follows to fail.
     */
    private static void waitFor(Ehcache cache, String key, Object expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Element e = cache.get(key);
            // A missing element counts as a null value, so passing null waits for a removal to
            // arrive.
            Object value = e == null ? null : e.getObjectValue();
            if (expected == null ? value == null : expected.equals(value)) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void putsAndRemovalsReachTheOtherNode() throws Exception {
        startTwoNodes();
        Ehcache onA = EhCacheFactory.createCache(replicated("shared"));
        // The same configuration builds B's copy of the cache, which is added to manager B by
        // hand, whereas createCache leaves onA with manager A.
        Ehcache onB = new Cache(EhCacheFactory.createCacheConfiguration(replicated("shared")));
        managerB.addCache((Cache) onB);

        // v1 goes A to B, then v2 B to A, then the removal A to B, checking both directions and
        // all three kinds of change.
        onA.put(new Element("k", "v1"));
        waitFor(onB, "k", "v1");
        assertEquals("v1", onB.get("k").getObjectValue());

        onB.put(new Element("k", "v2"));
        waitFor(onA, "k", "v2");
        assertEquals("v2", onA.get("k").getObjectValue());

        onA.remove("k");
        waitFor(onB, "k", null);
        assertNull(onB.get("k"));
    }

    @Test
    public void cacheAddedLaterIsFilledFromTheOtherNode() throws Exception {
        startTwoNodes();
        Ehcache onA = EhCacheFactory.createCache(replicated("late"));
        // Both entries exist only on A until B adds its cache.
        onA.put(new Element("a", 1));
        onA.put(new Element("b", 2));

        Cache onB = new Cache(EhCacheFactory.createCacheConfiguration(replicated("late")));
        // adding the cache asks A for what it holds and waits for the answer
        managerB.addCache(onB);
        // Checked right after addCache with no waitFor, so both entries must already be there when
        // it returns.
        assertEquals(2, onB.getSize());
        assertEquals(2, onB.get("b").getObjectValue());
    }
}
