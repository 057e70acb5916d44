package com.fr.io.sync;

import com.fr.config.dao.DaoContext;
import com.fr.config.dao.impl.LocalClassHelperDao;
import com.fr.config.dao.impl.LocalEntityDao;
import com.fr.config.dao.impl.LocalXmlEntityDao;
import com.fr.io.sync.cluster.SyncMessage;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.protocols.SHARED_LOOPBACK;
import com.fr.third.jgroups.protocols.SHARED_LOOPBACK_PING;
import com.fr.third.jgroups.protocols.UNICAST3;
import com.fr.third.jgroups.protocols.pbcast.GMS;
import com.fr.third.jgroups.protocols.pbcast.NAKACK2;
import com.fr.third.jgroups.protocols.pbcast.STABLE;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two cluster nodes ({@link ClusterNodes}: JVMs of their own on one shared FineDB server) with
 * the standalone state service and the start ports as initial hosts. The repository is not shared, so
 * ResourceSyncActivator builds the sync layer and a write on one node is sent over the FILE_SYNC
 * channel to the other.
 */
public class ResourceSyncClusterTest {

    @Rule
    public final ClusterNodes cluster = new ClusterNodes();

    @Test
    public void writeOnOneNodeAppearsOnTheOther() throws Exception {
        ClusterNodes.Node a = cluster.startNode("a");
        ClusterNodes.Node b = cluster.startNode("b");
        // both nodes in one cluster view, and in one FILE_SYNC channel view
        assertEquals(a.ask("view x") + "\n" + a.log, "2 2", ClusterNodes.awaitAnswer(a, "view", "2 2"));
        assertEquals("2 2", ClusterNodes.awaitAnswer(b, "view", "2 2"));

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
        ClusterNodes.Node a = cluster.startNode("a");
        assertEquals("OK", a.ask("write reportlets/early.cpt from-a"));
        // A's watcher reports the new folder within its 3 s poll; were B there by then, that
        // MKDIR would back up B's folder again, over the backup of B's own files
        long end = System.currentTimeMillis() + 10000;
        while (a.log.indexOf("Directory reportlets is created.") < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // B brings files of its own: a stale copy and one that A does not have
        File bDir = new File(cluster.getBase(), "b");
        writeFile(new File(bDir, "reportlets/early.cpt"), "stale");
        writeFile(new File(bDir, "reportlets/only-b.cpt"), "b");
        ClusterNodes.Node b = cluster.startNode("b");
        // its bootstrap sync makes B's repository what the calibration node's is
        assertEquals("from-a", awaitFile(new File(bDir, "reportlets/early.cpt"), "from-a"));
        assertEquals(null, awaitFile(new File(bDir, "reportlets/only-b.cpt"), null));
        // what B loses is kept in the sync backup folder (by default ../sync_backup/<start time>)
        File[] backups = new File(cluster.getBase(), "sync_backup").listFiles();
        assertEquals(1, backups.length);
        assertEquals("b", read(new File(backups[0], "reportlets/only-b.cpt")));
        assertEquals("stale", read(new File(backups[0], "reportlets/early.cpt")));

        // a file put into the calibration node's repository by hand is seen by its watcher and synced
        writeFile(new File(a.dir, "reportlets/hand/made.cpt"), "by hand");
        assertEquals("by hand", awaitFile(new File(bDir, "reportlets/hand/made.cpt"), "by hand"));
        // the watcher also sees the work root's parent, where B's workspace, a sibling of A's, is
        assertTrue(a.log.toString(), a.log.indexOf("StringIndexOutOfBounds") < 0);
    }

    @Test
    public void bothFuturesOfOneKeySeeItsConfirmation() throws Exception {
        // the sync settings of this JVM, kept in memory
        DaoContext.setEntityDao(new LocalEntityDao());
        DaoContext.setXmlEntityDao(new LocalXmlEntityDao());
        DaoContext.setClassHelperDao(new LocalClassHelperDao());
        JChannel channel = new JChannel(new SHARED_LOOPBACK(), new SHARED_LOOPBACK_PING(), new NAKACK2(),
                new UNICAST3(), new STABLE(), new GMS());
        channel.connect("same-key");
        Class<?> type = Class.forName("com.fr.io.sync.cluster.ResourceSyncCluster");
        Constructor<?> make = type.getDeclaredConstructor(JChannel.class);
        make.setAccessible(true);
        Object cluster = make.newInstance(channel);
        try {
            Method send = type.getDeclaredMethod("sendWithFuture", Address[].class, SyncMessage.class);
            Method confirm = type.getDeclaredMethod("confirmReceived", SyncMessage.class, Address.class);
            send.setAccessible(true);
            confirm.setAccessible(true);
            // the same message sent twice before its receiver confirms it
            Address[] to = {channel.getAddress()};
            SyncMessage message = new SyncMessage(23, "UPDATE[a.cpt]", null);
            Future<?> first = (Future<?>) send.invoke(cluster, to, message);
            Future<?> second = (Future<?>) send.invoke(cluster, to, message);
            confirm.invoke(cluster, message, channel.getAddress());
            assertEquals(true, second.get(2, TimeUnit.SECONDS));
            assertEquals(true, first.get(2, TimeUnit.SECONDS));
        } finally {
            type.getMethod("close").invoke(cluster);
        }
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

    private static String read(File f) throws Exception {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }
}
