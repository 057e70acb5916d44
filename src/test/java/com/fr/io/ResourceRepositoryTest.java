/*
 * Starts the resource module on a temporary workspace, as the server does, and checks
 * ResourceIOUtils and the repository classes against the real files. setUp saves the current
 * workspace, checks a SimpleWork in at the temp directory, and starts the modules parsed from the
 * startup XML. tearDown undoes these steps in reverse: it stops the modules, checks out, restores
 * the saved workspace and deletes the directory. Paths given to ResourceIOUtils are relative to
 * the workspace, while the repository methods called directly take absolute paths.
 */
package com.fr.io;

import com.fr.io.base.ResourcePaths;
import com.fr.io.config.CommonRepoConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.HybridResourceRepository;
import com.fr.io.repository.base.fs.FileSystemRepository;
import com.fr.io.repository.base.fs.NewFileSystemRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.resource.ResourceIOException;
import com.fr.workspace.simple.SimpleWork;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The resource module as the server starts it (FineDB, config, standalone cluster, then
 * ResourceRepositoryActivator) on a temp workspace: ResourceIOUtils then works on the LOCAL_ENV
 * file system repository rooted at the workspace.
 */
public class ResourceRepositoryTest {

    private File dir;
    private Workspace oldWorkspace;
    private Module root;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("res").toFile();
        // The private static field that holds the current workspace is read by reflection, so
        // tearDown can put back exactly what was there before.
        oldWorkspace = (Workspace) field(WorkContext.class, "current").get(null);
        SimpleWork.checkIn(dir.getAbsolutePath());
        // Parses the module tree from the test startup XML; start must run after check-in so the
        // repository roots at dir.
        root = FineModuleParser.parse("/com/fr/io/resource-test-startup.xml");
        root.start();
    }

    @After
    public void tearDown() throws Exception {
        // The modules stop before check-out, the reverse of the setUp order.
        root.stop();
        ResourceIOUtils.setIsolationMode(true);
        SimpleWork.checkOut();
        field(WorkContext.class, "current").set(null, oldWorkspace);
        StableUtils.deleteFile(dir);
    }

    @Test
    public void resourceIOWritesIntoWorkspaceThroughLocalEnv() throws Exception {
        assertEquals("LOCAL_ENV", ResourceModuleContext.getRealCurrentRepo().getRepoName());
        byte[] data = "<report/>".getBytes(StandardCharsets.UTF_8);
        // The relative path resolves under dir, and the missing reportlets/demo folders are
        // created.
        ResourceIOUtils.write("reportlets/demo/a.cpt", data);
        File file = new File(dir, "reportlets/demo/a.cpt");
        assertTrue(file.isFile());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertArrayEquals(data, ResourceIOUtils.readBytes("reportlets/demo/a.cpt"));
        assertTrue(ResourceIOUtils.isDirectory("reportlets/demo"));
        assertEquals(Arrays.asList("a.cpt"), Arrays.asList(ResourceIOUtils.list("reportlets/demo")));
        assertEquals(data.length, ResourceIOUtils.getLength("reportlets/demo/a.cpt"));
        // Copying to a folder that does not exist yet creates it.
        ResourceIOUtils.copy("reportlets/demo/a.cpt", "reportlets/copy/c.cpt");
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "reportlets/copy/c.cpt").toPath()));
        // the repository writing no bytes over a file empties it
        File copy = new File(dir, "reportlets/copy/c.cpt");
        // The repository takes an absolute path, unlike ResourceIOUtils.
        ResourceModuleContext.getRealCurrentRepo().write(copy.getAbsolutePath(), new byte[0]);
        assertEquals(0, copy.length());
        // and appends bytes as they are, text or not
        byte[] binary = {(byte) 0xff, 0, (byte) 0xfe};
        ResourceModuleContext.getRealCurrentRepo().appendWrite(copy.getAbsolutePath(), binary);
        assertArrayEquals(binary, Files.readAllBytes(copy.toPath()));
        assertTrue(ResourceIOUtils.createDirectory("reportlets/x/y"));
        assertTrue(new File(dir, "reportlets/x/y").isDirectory());
        assertTrue(ResourceIOUtils.createFile("reportlets/z/empty.cpt"));
        assertTrue(new File(dir, "reportlets/z/empty.cpt").isFile());
        // Reports the same modification time as the file on disk.
        assertEquals(file.lastModified(), ResourceIOUtils.lastModified("reportlets/demo/a.cpt"));
        assertTrue(ResourceIOUtils.renameTo("reportlets/demo/a.cpt", "reportlets/demo/b.cpt"));
        assertFalse(file.exists());
        // Deletes a folder that still holds b.cpt, together with its contents.
        assertTrue(ResourceIOUtils.delete("reportlets/demo"));
        assertFalse(new File(dir, "reportlets/demo").exists());
        assertFalse(ResourceIOUtils.exist("reportlets/demo/b.cpt"));
    }

    @Test
    public void newFileSystemRepositoryWriteUnderAPlainFileThrows() throws Exception {
        File plain = new File(dir, "plain.txt");
        Files.write(plain.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        try {
            // The target's parent is a plain file, so no folder can be made for it and the write
            // throws ResourceIOException.
            new NewFileSystemRepository("NEW").write(new File(plain, "a.cpt").getAbsolutePath(), "<report/>".getBytes(StandardCharsets.UTF_8));
            fail();
        } catch (ResourceIOException expected) {
        }
    }

    @Test
    public void deletingThroughASymbolicLinkLeavesTheLinkedFiles() throws Exception {
        // A real folder outside reportlets holds keep.cpt; one link to it sits inside
        // reportlets/links and another is reportlets/shared itself.
        File outside = new File(dir, "outside/keep.cpt");
        assertTrue(outside.getParentFile().mkdirs() && new File(dir, "reportlets/links").mkdirs());
        Files.write(outside.toPath(), "k".getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(dir, "reportlets/links/out").toPath(), outside.getParentFile().toPath());
        Files.createSymbolicLink(new File(dir, "reportlets/shared").toPath(), outside.getParentFile().toPath());
        // a link inside the deleted directory, and a link that is itself deleted, go as links
        assertTrue(ResourceIOUtils.delete("reportlets/links"));
        assertFalse(new File(dir, "reportlets/links").exists());
        assertTrue(outside.isFile());
        assertTrue(ResourceIOUtils.delete("reportlets/shared"));
        // NOFOLLOW_LINKS checks the link entry itself; without it, the check would follow the link
        // to the folder it points at.
        assertFalse(Files.exists(new File(dir, "reportlets/shared").toPath(), LinkOption.NOFOLLOW_LINKS));
        assertTrue(outside.isFile());
    }

    @Test
    public void pathClimbingTwoLevelsAboveWorkspaceIsRefused() {
        // one level up is allowed by the path rule; two are not
        assertFalse(ResourceIOUtils.tryWrite("reportlets/../../../outside.txt", "x"));
        // reportlets/.. is dir, and each further .. climbs one level, so the refused file would
        // land in dir's grandparent.
        assertFalse(new File(dir.getParentFile().getParentFile(), "outside.txt").exists());
    }

    @Test
    public void fileInsideCacheableFolderNeedsCache() {
        // the activator registers "reportlets" as cacheable
        assertTrue(ResourcePaths.needCache("reportlets/demo/a.cpt"));
    }

    @Test
    public void profileClassThatCannotBeMadeGivesSimpleProfile() {
        // NoDefaultProfile has only a String constructor; create must still return a profile that
        // keeps the repository name R.
        ProfileFactory.register("NO_DEFAULT", NoDefaultProfile.class, CommonRepoConfig.class);
        try {
            assertEquals("R", ProfileFactory.create("NO_DEFAULT", "R", dir.getAbsolutePath()).getRepoName());
        } finally {
            // Unregisters in finally so the test type does not stay registered after a failure.
            ProfileFactory.unregister("NO_DEFAULT");
        }
    }

    @Test
    public void fileInEitherOfTwoFellowsIsFound() throws Exception {
        File main = new File(dir, "main");
        File one = new File(dir, "one/reportlets/a.cpt");
        File two = new File(dir, "two/reportlets/b.cpt");
        assertTrue(main.mkdirs() && one.getParentFile().mkdirs() && two.getParentFile().mkdirs());
        Files.write(one.toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(two.toPath(), "b".getBytes(StandardCharsets.UTF_8));
        // a.cpt exists only under one and b.cpt only under two; both are asked for through paths
        // under main.
        HybridResourceRepository hybrid = new HybridResourceRepository(
                new FileSystemRepository("MAIN", main.getAbsolutePath()),
                new FileSystemRepository("ONE", new File(dir, "one").getAbsolutePath()),
                new FileSystemRepository("TWO", new File(dir, "two").getAbsolutePath()));
        // whichever fellow is asked second gets the caller's path too
        assertTrue(hybrid.exist(StableUtils.pathJoin(main.getAbsolutePath(), "reportlets/a.cpt")));
        // b.cpt is only in the second fellow, so this lookup also needs the caller's path passed
        // on to it.
        assertTrue(hybrid.exist(StableUtils.pathJoin(main.getAbsolutePath(), "reportlets/b.cpt")));
    }

    /**
     * A profile type without a no-argument constructor, whose config is always null and whose
     * setter ignores its argument.
     */
    public static class NoDefaultProfile extends RepositoryProfile<CommonRepoConfig> {
        public NoDefaultProfile(String repoName) {
        }

        @Override
        public CommonRepoConfig getConfig() {
            return null;
        }

        @Override
        public void setConfig(CommonRepoConfig config) {
        }
    }

    /**
     * Returns a declared field made accessible, so setUp and tearDown can read and write the
     * private static workspace field.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
