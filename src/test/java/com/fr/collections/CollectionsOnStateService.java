package com.fr.collections;

import com.fr.collections.api.FineCollectionClient;
import com.fr.store.RedisStateServiceSwitch;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

import static org.junit.Assert.assertTrue;

/**
 * Shared fixture of the collections tests: the state service started and switched to the type
 * under test, the collections client FineCollections then hands out, and a second thread to try
 * locks from.
 */
public abstract class CollectionsOnStateService {

    /**
     * As a rule, each test gets a fresh thread, and it is shut down after the test.
     */
    @Rule
    public final OtherThread other = new OtherThread();

    protected RedisStateServiceSwitch env;
    protected FineCollectionClient client;

    private final String type;
    private final Class<? extends FineCollectionClient> clientClass;

    protected CollectionsOnStateService(String type, Class<? extends FineCollectionClient> clientClass) {
        this.type = type;
        this.clientClass = clientClass;
    }

    @Before
    public void setUp() throws Exception {
        env = new RedisStateServiceSwitch();
        // Any other type leaves the switch as the constructor made it.
        if ("redis".equals(type)) {
            env.toRedis();
        } else if ("redis_cluster".equals(type)) {
            env.toRedisCluster();
        }
        client = FineCollections.getInstance().getClient();
        // The message is the class actually handed out, so a failure shows which client
        // FineCollections picked.
        assertTrue(client.getClass().getName(), clientClass.isInstance(client));
    }

    @After
    public void tearDown() throws Exception {
        env.close();
    }
}
