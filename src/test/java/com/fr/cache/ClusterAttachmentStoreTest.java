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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    private File dir;
    private Workspace oldWorkspace;
    private Module root;
    private RedisStateServiceSwitch env;
    private AttachmentStore before;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("attach").toFile();
        oldWorkspace = (Workspace) currentField().get(null);
        SimpleWork.checkIn(dir.getAbsolutePath());
        root = FineModuleParser.parse("/com/fr/cache/attach-test-startup.xml");
        root.start();
        env = new RedisStateServiceSwitch(false);
        env.toRedis();
        before = StoreSelector.select();
        StoreSelector.set(ClusterAttachStore.getClusterStore());
    }

    @After
    public void tearDown() throws Exception {
        StoreSelector.set(before);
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
        assertFalse(store.hasAttachment("att-2"));
        Attachment read = store.getAttachment("att-2");
        assertArrayEquals(content, read.getBytes());
        assertTrue(store.hasAttachment("att-2"));
        assertNull(store.getDelegateAttachment("att-2"));
        assertEquals(1, store.removeAllAttach());
        assertFalse(store.hasAttachment("att-2"));
    }

    private static Attachment attachment(String id, byte[] content) {
        AttachmentFileBase file = AttachmentFileManager.getManager().createFile("a.png", new ByteArrayInputStream(content), AttachmentScope.DEFAULT);
        return new Attachment(id, "image", "a.png", file, 10, 20, AttachmentScope.DEFAULT);
    }

    private static Field currentField() throws Exception {
        Field f = WorkContext.class.getDeclaredField("current");
        f.setAccessible(true);
        return f;
    }
}
