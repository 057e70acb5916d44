/*
 * Tests the cluster attachment store end to end. Before each test a temp directory becomes the
 * workspace, modules start from a test startup file, the state service is switched to redis and
 * StoreSelector is pointed at the cluster store; tearDown undoes these steps. The tests cover
 * storing and removing attachments with their files, turning a delegate into a stored attachment,
 * rebuilding the scope from the id, and zipping same-named files in a download served by an
 * embedded Jetty.
 */
package com.fr.cache;

import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cache.store.AttachmentStore;
import com.fr.cache.store.ClusterAttachStore;
import com.fr.cache.type.AttachmentScope;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.stable.StableUtils;
import com.fr.store.RedisStateServiceSwitch;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.simple.SimpleWork;
import com.fr.web.fun.DefaultAttachmentDownloader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The attachment cache of cluster mode: attachments live in the shared state store (a real
 * redis-server here) and their files in the resource repository of a temp workspace.
 */
public class ClusterAttachmentStoreTest {

    /**
     * Temp directory used as the workspace; it is deleted at the end of tearDown.
     */
    private File dir;
    /**
     * The workspace WorkContext held before the test, read by reflection so it can be put back.
     */
    private Workspace oldWorkspace;
    private Module root;
    private RedisStateServiceSwitch env;
    /**
     * The store selected before setUp, put back first in tearDown.
     */
    private AttachmentStore before;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("attach").toFile();
        // Read before checkIn replaces the current workspace.
        oldWorkspace = (Workspace) currentField().get(null);
        SimpleWork.checkIn(dir.getAbsolutePath());
        root = FineModuleParser.parse("/com/fr/cache/attach-test-startup.xml");
        root.start();
        env = new RedisStateServiceSwitch(false);
        // The switch to redis comes before the cluster store is selected.
        env.toRedis();
        before = StoreSelector.select();
        StoreSelector.set(ClusterAttachStore.getClusterStore());
    }

    @After
    public void tearDown() throws Exception {
        StoreSelector.set(before);
        // The finally block still stops the modules and restores the workspace if closing the
        // redis switch throws.
        try {
            if (env != null) {
                env.close();
            }
        } finally {
            root.stop();
            ResourceIOUtils.setIsolationMode(true);
            SimpleWork.checkOut();
            currentField().set(null, oldWorkspace);
            StableUtils.deleteFile(dir);
        }
    }

    @Test
    public void attachmentIsSharedThroughTheStateStore() throws Exception {
        AttachmentStore store = StoreSelector.select();
        byte[] content = "png-bytes".getBytes(StandardCharsets.UTF_8);
        Attachment attachment = attachment("att-1", content);
        store.putAttachment("att-1", attachment);
        assertTrue(store.hasAttachment("att-1"));
        Attachment read = store.getAttachment("att-1");
        assertEquals("a.png", read.getFilename());
        assertEquals(10, read.getWidth());
        assertArrayEquals(content, read.getBytes());
        // The file behind the attachment exists while it is stored and is gone after
        // removeAttachment, so removal deletes the file too.
        assertTrue(attachment.exist());

        store.removeAttachment("att-1");
        assertFalse(store.hasAttachment("att-1"));
        assertFalse(attachment.exist());
    }

    @Test
    public void delegateAttachmentIsTurnedIntoAStoredOneOnFirstRead() throws Exception {
        AttachmentStore store = StoreSelector.select();
        byte[] content = "delegated".getBytes(StandardCharsets.UTF_8);
        store.putDelegateAttachment("att-2", attachment("att-2", content));
        // A delegate is not counted by hasAttachment; the first getAttachment stores it and drops
        // the delegate, so removeAllAttach then counts just that one attachment.
        assertFalse(store.hasAttachment("att-2"));
        Attachment read = store.getAttachment("att-2");
        assertArrayEquals(content, read.getBytes());
        assertTrue(store.hasAttachment("att-2"));
        assertNull(store.getDelegateAttachment("att-2"));
        assertEquals(1, store.removeAllAttach());
        assertFalse(store.hasAttachment("att-2"));
    }

    @Test
    public void attachmentMissingFromTheStoreIsRebuiltWithTheScopeOfItsFileName() {
        // Neither id is stored, so the attachment is rebuilt, with the scope taken from the id's
        // prefix: default gives DEFAULT, holder gives HOLDER.
        assertEquals(AttachmentScope.DEFAULT, AttachmentSource.getAttachment("default1_abcde").getAttachmentScope());
        assertEquals(AttachmentScope.HOLDER, AttachmentSource.getAttachment("holder1_abcde").getAttachmentScope());
    }

    @Test
    public void sameNamedAttachmentsWithoutExtensionAreZippedUnderNumberedNames() throws Exception {
        // Both attachments have the file name readme with no extension, so the zip must rename one
        // of them.
        AttachmentSource.putAttachment("att-3", attachment("att-3", "readme", "first".getBytes(StandardCharsets.UTF_8)));
        AttachmentSource.putAttachment("att-4", attachment("att-4", "readme", "second".getBytes(StandardCharsets.UTF_8)));
        // Port 0 lets the system pick a free port, read back from the connector below.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    // The servlet maps every path and always downloads att-3 and att-4 together,
                    // whatever the request path.
                    DefaultAttachmentDownloader.getInstance().download(req, resp, "att-3", new String[]{"att-3", "att-4"});
                } catch (Exception e) {
                    // service may throw only IOException or ServletException, so the checked
                    // exception is wrapped.
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/download");
            List<String> names = new ArrayList<String>();
            try (ZipInputStream zip = new ZipInputStream(url.openStream())) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    // Each entry is recorded as name=content; the zip stream yields only the
                    // current entry's bytes until getNextEntry.
                    names.add(entry.getName() + "=" + new String(com.fr.third.org.apache.commons.io.IOUtils.toByteArray(zip), StandardCharsets.UTF_8));
                }
            }
            // The second readme becomes readme(1), and entries follow the order of the ids.
            assertEquals(Arrays.asList("readme=first", "readme(1)=second"), names);
        } finally {
            server.stop();
        }
    }

    private static Attachment attachment(String id, byte[] content) {
        return attachment(id, "a.png", content);
    }

    private static Attachment attachment(String id, String name, byte[] content) {
        // Every helper attachment is of DEFAULT scope with width 10, which the first test checks.
        AttachmentFileBase file = AttachmentFileManager.getManager().createFile(name, new ByteArrayInputStream(content), AttachmentScope.DEFAULT);
        return new Attachment(id, "image", name, file, 10, 20, AttachmentScope.DEFAULT);
    }

    private static Field currentField() throws Exception {
        // The private static field current of WorkContext, used to save and restore the workspace
        // around SimpleWork checkIn and checkOut.
        Field f = WorkContext.class.getDeclaredField("current");
        f.setAccessible(true);
        return f;
    }
}
