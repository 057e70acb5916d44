/*
 * Starts two cluster nodes in one JVM and checks what they share: membership views, cluster locks,
 * RPC invocations and proxies, and health read over RPC. setUp records and then replaces
 * process-wide state (DAOs, configuration helper, workspace, FineDB option, JGroups system
 * properties, start ports) with local and temporary values; tearDown stops the nodes, closes A's
 * channels, trims the tickets added during the test and puts each recorded value back.
 * startTwoNodes keeps handles to A's channels, ID and lock factory before B takes over the
 * statics, and runs a callback in that window so a test can register A-side objects. The tests
 * then act from B and check the effect on A.
 */
package com.fr.cluster.engine;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.activator.ClusterPrepare;
import com.fr.cluster.engine.activator.cluster.ClusterCoreActivator;
import com.fr.cluster.engine.activator.cluster.ClusterMemberActivator;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.base.exception.ClusterNodeNotReadyException;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.engine.rpc.ticket.FineClusterTicketSeller;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.event.EventDispatcher;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.health.rpc.ClusterHealthTicket;
import com.fr.cluster.engine.rpc.base.ClusterInvokerManager;
import com.fr.cluster.engine.rpc.proxy.FineRPCProxyFactory;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.proxy.RemoteResultHandler;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.config.dao.ClassHelperDao;
import com.fr.finedb.FineDBProperties;
import com.fr.config.dao.DaoContext;
import com.fr.config.dao.EntityDao;
import com.fr.config.dao.XmlEntityDao;
import com.fr.config.dao.impl.LocalClassHelperDao;
import com.fr.config.dao.impl.LocalEntityDao;
import com.fr.config.dao.impl.LocalXmlEntityDao;
import com.fr.health.activator.ModuleHealActivator;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.rpc.CastDiscardOwnInvokerHandler;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.stable.StableUtils;
import com.fr.third.jgroups.JChannel;
import com.fr.transaction.ConfigurationHelper;
import com.fr.transaction.Configurations;
import com.fr.transaction.LocalConfigurationHelper;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.simple.SimpleWork;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Two cluster nodes in one JVM on loopback, each started through the program's own cluster
 * activators (prepare, member, core). Node A starts first; node B then takes the backup ID, as the
 * program does when an ID is already used. One JVM has one ClusterBridge, so once B is up the
 * program's statics (current node, view, invoker context) are B's and A is the remote node.
 */
public class ClusterNodesTest {

    /**
     * Values captured in setUp and written back in tearDown, since the tests replace statics that
     * outlive a single test.
     */
    private EntityDao oldEntityDao;
    private XmlEntityDao oldXmlDao;
    private ClassHelperDao oldClassDao;
    private ConfigurationHelper oldHelper;
    private String oldBindAddr, oldHosts, oldJoinTimeout;
    private Object oldDBOption;
    private String oldNodeId;
    /**
     * Number of tickets the seller held before the test; tearDown removes every ticket past this
     * count.
     */
    private int oldTickets;
    /**
     * Set only by a test that fired APPROACH, so tearDown fires LEAVE only when tickets have built
     * proxies.
     */
    private boolean approached;
    private File dir;
    private Workspace oldWorkspace;

    /**
     * Null when a test fails before starting them, which tearDown checks before stopping.
     */
    private Module nodeA, nodeB;
    /**
     * Captured while the statics still point at A; once B starts, JChannelFactory, MachineMarker
     * and ClusterBridge answer for B.
     */
    private JChannel coreA, memberA;
    private String idA;
    private ClusterLockFactory locksA;

    @Before
    public void setUp() throws Exception {
        // The catch treats an IllegalArgumentException from a getter as no DAO being set, recorded
        // as null and restored as null.
        try { oldEntityDao = DaoContext.getEntityDao(); } catch (IllegalArgumentException e) { oldEntityDao = null; }
        try { oldXmlDao = DaoContext.getXmlEntityDao(); } catch (IllegalArgumentException e) { oldXmlDao = null; }
        try { oldClassDao = DaoContext.getClassHelperDao(); } catch (IllegalArgumentException e) { oldClassDao = null; }
        DaoContext.setEntityDao(new LocalEntityDao());
        DaoContext.setXmlEntityDao(new LocalXmlEntityDao());
        DaoContext.setClassHelperDao(new LocalClassHelperDao());
        // Taken before any node starts, so the count excludes tickets the test's nodes register.
        oldTickets = FineClusterTicketSeller.getInstance().get().size();
        oldNodeId = RedisCollectionConfig.getInstance().getNodeId();
        // The private option field is read by reflection so tearDown can write back the exact
        // object it held.
        oldDBOption = dbOption().get(FineDBProperties.getInstance());
        oldHelper = Configurations.getHelper();
        Configurations.setHelper(new LocalConfigurationHelper());
        // The temporary directory becomes the current workspace through SimpleWork.checkIn and is
        // deleted in tearDown.
        dir = Files.createTempDirectory("cluster-nodes").toFile();
        oldWorkspace = WorkContext.getCurrent();
        SimpleWork.checkIn(dir.getAbsolutePath());

        // Each stack gets its own free port, stored under the keys "core" and "member" as its
        // start port.
        int corePort = freePort();
        int memberPort = freePort();
        Map<String, Integer> ports = new HashMap<String, Integer>();
        ports.put("core", corePort);
        ports.put("member", memberPort);
        FineClusterConfig.getInstance().setStartPorts(ports);
        // the stacks bind to loopback and look for peers at the start ports there
        oldBindAddr = System.getProperty("jgroups.bind_addr");
        System.setProperty("jgroups.bind_addr", "127.0.0.1");
        oldJoinTimeout = System.getProperty("jgroups.join_timeout");
        // Keeps the join wait of each stack at 500 ms.
        System.setProperty("jgroups.join_timeout", "500");
        oldHosts = System.getProperty("jgroups.tcpping.initial_hosts");
        System.setProperty("jgroups.tcpping.initial_hosts", "127.0.0.1[" + corePort + "],127.0.0.1[" + memberPort + "]");
    }

    @After
    public void tearDown() throws Exception {
        if (approached) {
            // what ClusterModeActivator.stop() fires: tickets let go of their proxies
            EventDispatcher.fire(ClusterCommand.LEAVE);
        }
        // B is stopped before A; each is skipped when its start never happened.
        if (nodeB != null) {
            nodeB.stop();
        }
        if (nodeA != null) {
            nodeA.stop();
        }
        // the channel map keeps one channel per name, so A's member channel is closed here
        JChannelFactory.destroyChannel(memberA);
        // In clusterLockExcludesOtherNode this channel was already closed by the test.
        JChannelFactory.destroyChannel(coreA);
        List<ClusterTicket> tickets = FineClusterTicketSeller.getInstance().get();
        // Clears the range of the seller's list past oldTickets, dropping the tickets registered
        // during the test.
        tickets.subList(oldTickets, tickets.size()).clear();
        // The member module's statics are set to null so the next test starts without a view,
        // persistence, controller or detector from this one.
        ClusterMemberModule.setClusterView(null);
        ClusterMemberModule.setClusterPersistence(null);
        ClusterMemberModule.setClusterNodeController(null);
        ClusterMemberModule.setClusterConsistenceDetector(null);
        RedisCollectionConfig.getInstance().setNodeId(oldNodeId);
        ClusterInvokerManager.getInstance().setContext(null);
        // startTwoNodes turns the private static flag on through enableBackupID and nothing shown
        // turns it off, so reflection sets it back to false.
        Field backup = MachineMarker.class.getDeclaredField("backupIdEnabled");
        backup.setAccessible(true);
        backup.setBoolean(null, false);
        restore("jgroups.bind_addr", oldBindAddr);
        restore("jgroups.tcpping.initial_hosts", oldHosts);
        restore("jgroups.join_timeout", oldJoinTimeout);
        SimpleWork.checkOut();
        // WorkContext's private static current is set back directly to the workspace that was
        // current before checkIn.
        Field current = WorkContext.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, oldWorkspace);
        StableUtils.deleteFile(dir);
        // the cluster id is derived from the FineDB options, which are read once and kept
        dbOption().set(FineDBProperties.getInstance(), oldDBOption);
        // The helper and the three DAOs go back last, after everything that might still read them
        // has stopped.
        Configurations.setHelper(oldHelper);
        DaoContext.setEntityDao(oldEntityDao);
        DaoContext.setXmlEntityDao(oldXmlDao);
        DaoContext.setClassHelperDao(oldClassDao);
    }

    /**
     * Gives access to the private option field of the FineDB properties singleton, for both
     * reading and writing back.
     */
    private static Field dbOption() throws Exception {
        Field f = FineDBProperties.class.getDeclaredField("option");
        f.setAccessible(true);
        return f;
    }

    /**
     * A null value means the property was absent before, so it is cleared; System.setProperty
     * rejects a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Binding port 0 lets the OS pick an unused port; the socket closes on return so the cluster
     * stack can bind it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Parses the activators into one module in the order given and starts it; only A gets the
     * health activator.
     */
    private static Module startNode(boolean withHealth) {
        Module node = withHealth
                ? FineModuleParser.simpleParse(new ModuleHealActivator(), new ClusterPrepare(), new ClusterMemberActivator(), new ClusterCoreActivator())
                : FineModuleParser.simpleParse(new ClusterPrepare(), new ClusterMemberActivator(), new ClusterCoreActivator());
        node.start();
        return node;
    }

    /**
     * Starts A, lets the caller set up A's side while the statics are still A's, then starts B.
     */
    private void startTwoNodes(Runnable onA) throws Exception {
        nodeA = startNode(true);
        coreA = JChannelFactory.getChannel(ProtocolStackType.CORE);
        memberA = JChannelFactory.getChannel(ProtocolStackType.MEMBER);
        // Read now because after B starts, currentID returns B's ID.
        idA = MachineMarker.currentID();
        locksA = ClusterBridge.getLockFactory();
        if (onA != null) {
            onA.run();
        }
        // With the backup ID on, B takes the backup ID instead of A's, which is already in use.
        MachineMarker.enableBackupID();
        nodeB = startNode(false);
        // Polls every 20 ms for up to 10 s until the view lists two members; it returns after the
        // deadline either way, leaving the failure to the test's assertions.
        long end = System.currentTimeMillis() + 10000;
        while (ClusterBridge.getView().listMemberNodes().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void twoNodesSeeEachOther() throws Exception {
        startTwoNodes(null);
        JChannel coreB = JChannelFactory.getChannel(ProtocolStackType.CORE);
        // Both core channels see two members and the same view, so the two stacks joined each
        // other.
        assertEquals(2, coreA.getView().size());
        assertEquals(coreA.getView(), coreB.getView());
        assertEquals(2, memberA.getView().size());

        assertTrue(ClusterBridge.isClusterMode());
        // The bridge's current ID is B's, since B started last.
        assertEquals(MachineMarker.currentID(), ClusterBridge.getView().getCurrentId());
        // The view lists exactly A's and B's IDs.
        assertEquals(new HashSet<String>(Arrays.asList(idA, MachineMarker.currentID())),
                new HashSet<String>(ClusterBridge.getView().listMemberNodesIds()));
        // A's node reports the loopback address that setUp bound every stack to.
        assertEquals("127.0.0.1", ClusterBridge.getView().getNodeById(idA).getIP());
        // what a merge view waits for: every channel of this node in the same view
        JChannelFactory.waitUntilAllChannelsHaveSameView(5000, 100);
    }

    @Test
    public void clusterLockExcludesOtherNode() throws Exception {
        startTwoNodes(null);
        // Both factories are asked for the same class key, so the two objects name one
        // cluster-wide lock.
        ClusterLock onA = locksA.get(ClusterNodesTest.class);
        ClusterLock onB = ClusterBridge.getLockFactory().get(ClusterNodesTest.class);
        onA.lock();
        try {
            // While A holds the lock, B's attempt on another thread gives up after 300 ms.
            assertFalse(tryOnOtherThread(onB, 300));
        } finally {
            onA.unlock();
        }
        // Once A unlocks, B gets the lock within 5 s.
        assertTrue(tryOnOtherThread(onB, 5000));
        // a lock of another name is free meanwhile
        onA.lock();
        // B gets the lock named "other" while A still holds the class-keyed one.
        try {
            assertTrue(tryOnOtherThread(ClusterBridge.getLockFactory().get("other"), 5000));
        } finally {
            onA.unlock();
        }
        // the factory lets go of all locks of its node
        onA.lock();
        // releaseLocks frees the lock A holds without an unlock call, so B gets it.
        locksA.releaseLocks();
        assertTrue(tryOnOtherThread(onB, 5000));
        // and a node that leaves holds nothing any more
        onA.lock();
        // A holds the lock again; closing A's core channel makes A leave, and B then gets the
        // lock.
        assertFalse(tryOnOtherThread(onB, 300));
        coreA.close();
        assertTrue(tryOnOtherThread(onB, 5000));
    }

    /**
     * Runs the attempt on a fresh single-thread pool, unlocking at once on success; the caller
     * waits up to millis + 5000 ms for the answer, so a hung attempt ends in a TimeoutException
     * instead of blocking the test.
     */
    private static boolean tryOnOtherThread(final ClusterLock lock, final long millis) throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            return pool.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean got = lock.tryLock(millis, TimeUnit.MILLISECONDS);
                    if (got) {
                        lock.unlock();
                    }
                    return got;
                }
            }).get(millis + 5000, TimeUnit.MILLISECONDS);
        } finally {
            pool.shutdownNow();
        }
    }

    /**
     * Called remotely by naming greet through Invocation.create.
     */
    public interface Greeter {
        String greet(String name);
    }

    /**
     * Records each name before answering or failing, so a test can see on which node a call ran;
     * the failing variant throws IllegalStateException with "no greeting for <name>".
     */
    public static class NamedGreeter implements Greeter {
        final String node;
        final boolean failing;
        /**
         * A concurrent list, since remote calls may run on threads other than the test's.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();

        NamedGreeter(String node) {
            this(node, false);
        }

        NamedGreeter(String node, boolean failing) {
            this.node = node;
            this.failing = failing;
        }

        @Override
        public String greet(String name) {
            calls.add(name);
            if (failing) {
                throw new IllegalStateException("no greeting for " + name);
            }
            return node + ":" + name;
        }
    }

    @Test
    public void invokerRunsCallOnOtherNodeAndReturnsItsResult() throws Exception {
        final NamedGreeter onA = new NamedGreeter("A");
        startTwoNodes(new Runnable() {
            @Override
            public void run() {
                // Registered while A's invoker context is current, so A's side answers greet calls
                // with this greeter.
                ClusterInvokerManager.getInstance().create(onA);
            }
        });
        // B's invoker for the same class; it sends calls to A's registered greeter.
        ClusterInvoker invoker = ClusterInvokerManager.getInstance().create(new NamedGreeter("B"));
        ClusterNode nodeOfA = ClusterBridge.getView().getNodeById(idA);

        // Runs greet("bob") on A's node: the result is "A:bob" and A's greeter records "bob".
        Result result = invoker.invoke(nodeOfA, Invocation.create(Greeter.class.getMethod("greet", String.class), "bob"));
        assertNull(result.getException());
        assertEquals("A:bob", result.get());
        assertEquals(Collections.singletonList("bob"), onA.calls);

        // invokeAll reaches both nodes, so the answers are "A:eve" from A and "B:eve" from B
        // itself.
        Map<ClusterNode, Result> all = invoker.invokeAll(Invocation.create(Greeter.class.getMethod("greet", String.class), "eve"));
        Set<Object> answers = new HashSet<Object>();
        for (Result r : all.values()) {
            answers.add(r.get());
        }
        assertEquals(new HashSet<Object>(Arrays.asList("A:eve", "B:eve")), answers);
    }

    @Test
    public void proxyBroadcastRunsOnEveryNodeOnce() throws Exception {
        final NamedGreeter onA = new NamedGreeter("A");
        startTwoNodes(new Runnable() {
            @Override
            public void run() {
                // B becomes this JVM's current node later, so A's handler is told its own id
                CastDiscardOwnInvokerHandler handlerA = new CastDiscardOwnInvokerHandler(onA);
                handlerA.setCurrentId(idA);
                FineRPCProxyFactory.getInstance().newBuilder(onA).setInvokerHandler(handlerA).build();
            }
        });
        NamedGreeter onB = new NamedGreeter("B");
        // B's proxy is built with the default handler; B is this JVM's current node, so no ID
        // needs setting.
        Greeter proxy = FineRPCProxyFactory.getInstance().build((Greeter) onB);

        // The proxy returns B's local result, and A's greeter ran the cast once.
        assertEquals("B:ann", proxy.greet("ann"));
        assertEquals(Collections.singletonList("ann"), onA.calls);
        // the cast reaches B too, which drops its own message: the call ran on B once, locally
        assertEquals(Collections.singletonList("ann"), onB.calls);
    }

    @Test
    public void exampleProxyRunsItsPackagePrivateTargetOnBothNodes() throws Exception {
        // TargetImpl and its members are package-private, so the singleton is fetched by
        // reflection.
        final Object target = accessible(Class.forName("com.fr.cluster.engine.rpc.proxy.TargetImpl").getDeclaredMethod("getInstance")).invoke(null);
        startTwoNodes(new Runnable() {
            @Override
            public void run() {
                CastDiscardOwnInvokerHandler handlerA = new CastDiscardOwnInvokerHandler(target);
                handlerA.setCurrentId(idA);
                FineRPCProxyFactory.getInstance().newBuilder(target).setInvokerHandler(handlerA).build();
            }
        });
        // printAndGetVal reads the target's value before and after Example.main runs.
        Method value = accessible(target.getClass().getDeclaredMethod("printAndGetVal"));
        int before = (Integer) value.invoke(target);
        accessible(Class.forName("com.fr.cluster.engine.rpc.proxy.Example").getDeclaredMethod("main", String[].class))
                .invoke(null, (Object) new String[0]);
        // increase(1, 2) ran on A and on B, both on the one instance of this JVM
        assertEquals(before + 6, value.invoke(target));
    }

    /**
     * setAccessible lets the test call the package-private methods of the example classes.
     */
    private static Method accessible(Method method) {
        method.setAccessible(true);
        return method;
    }

    @Test
    public void remoteFailuresComeBackAsResults() throws Exception {
        startTwoNodes(new Runnable() {
            @Override
            public void run() {
                // A's greeter throws on every call.
                ClusterInvokerManager.getInstance().create(new NamedGreeter("A", true));
            }
        });
        ClusterNode nodeOfA = ClusterBridge.getView().getNodeById(idA);
        Invocation call = Invocation.create(Greeter.class.getMethod("greet", String.class), "bob");

        // The remote exception comes back inside the Result: get is null and the cause carries A's
        // message.
        Result failed = ClusterInvokerManager.getInstance().create(new NamedGreeter("B")).invoke(nodeOfA, call);
        assertNull(failed.get());
        assertEquals("no greeting for bob", failed.getException().getCause().getMessage());

        // nothing on A answers for this class
        Result unanswered = ClusterInvokerManager.getInstance().create(new Greeter() {
            @Override
            public String greet(String name) {
                return name;
            }
        }).invoke(nodeOfA, call);
        // The anonymous class has no counterpart registered on A, so the invoker reports
        // ClusterNodeNotReadyException; the message argument prints the exception when the
        // assertion fails.
        assertTrue(String.valueOf(unanswered.getException()), unanswered.getException() instanceof ClusterNodeNotReadyException);
    }

    @Test
    public void asyncProxyHandsEachRemoteResultToHandler() throws Exception {
        // A's greeter fails, so the handler sees one error beside B's success.
        final NamedGreeter onA = new NamedGreeter("A", true);
        startTwoNodes(new Runnable() {
            @Override
            public void run() {
                CastDiscardOwnInvokerHandler handlerA = new CastDiscardOwnInvokerHandler(onA);
                handlerA.setCurrentId(idA);
                FineRPCProxyFactory.getInstance().newBuilder((Greeter) onA).setInvokerHandler(handlerA).build();
            }
        });
        final List<String> seen = new CopyOnWriteArrayList<String>();
        final CountDownLatch finished = new CountDownLatch(1);
        NamedGreeter onB = new NamedGreeter("B");
        // Asynchronous, running B's own greeter first, with each node's outcome handed to the
        // handler.
        Greeter proxy = FineRPCProxyFactory.getInstance().newBuilder((Greeter) onB).setAsync(true).setInvokeLocalFirst(true)
                .setResultHandler(new RemoteResultHandler() {
                    @Override
                    public void onSuccess(ClusterNode node, Invocation invocation, Object result) {
                        seen.add("ok " + node.getID() + " " + result);
                    }

                    @Override
                    public void onError(ClusterNode node, Invocation invocation, Throwable throwable) {
                        seen.add("error " + node.getID() + " " + throwable.getCause().getMessage());
                    }

                    @Override
                    public void onFinish(Invocation invocation) {
                        finished.countDown();
                    }
                }).build();

        // The caller gets B's local result "B:cid" at once, without waiting for A.
        assertEquals("B:cid", proxy.greet("cid"));
        // onFinish counts the latch down once, after the per-node outcomes have been reported.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The handler saw an error from A with its message and a success from B whose result is
        // reported as null.
        assertEquals(new HashSet<String>(Arrays.asList("error " + idA + " no greeting for cid", "ok " + MachineMarker.currentID() + " null")),
                new HashSet<String>(seen));
    }

    @Test
    public void healthOfOtherNodeIsReadOverRpc() throws Exception {
        startTwoNodes(new Runnable() {
            @Override
            public void run() {
                // what ClusterModeActivator fires once the node has started: tickets build their proxies
                approached = true;
                EventDispatcher.fire(ClusterCommand.APPROACH);
            }
        });
        // Fired again with B current, so B's tickets build their proxies too.
        EventDispatcher.fire(ClusterCommand.APPROACH);
        assertEquals(ClusterNodeState.Member, ClusterBridge.getView().getCurrent().getState());
        // Records one health entry on this JVM's recorder before A is asked.
        FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.CLUSTER_MEMBER_MODULE,
                FineHealthDetails.Level.HEALTH, "fine", FineHealthDetails.Priority.ATTENTION);

        // A's health is read over RPC: as many entries as the recorder here holds, none at DEATH.
        FineHealthDetails[] ofA = ClusterHealthTicket.getInstance().getNodeHealth(idA);
        assertEquals(FineModuleHealthFactory.getRecorder().getHealthDetails().length, ofA.length);
        for (FineHealthDetails details : ofA) {
            assertFalse(details.getLevel() == FineHealthDetails.Level.DEATH);
        }
        // An unknown node ID yields a single entry at level DEATH.
        FineHealthDetails[] ofNobody = ClusterHealthTicket.getInstance().getNodeHealth("no-such-node");
        assertEquals(1, ofNobody.length);
        assertEquals(FineHealthDetails.Level.DEATH, ofNobody[0].getLevel());
    }
}
