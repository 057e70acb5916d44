/*
 * Checks the server's local workspace and its file services. Most tests start a module tree of the
 * workspace register, the workspace module and the server workspace provider on a proxied servlet
 * context whose real path and warpath.xml answer are chosen per test. The others check in a
 * SimpleWork directly on the temp folder, or run a packed war under Jetty. Some tests point
 * user.home into the temp folder for the duration of the call and restore it in a finally block.
 * tearDown stops the tree, clears WorkContext's current workspace and deletes the temp folder, so
 * no test sees another's state.
 */
package com.fr.workspace;

import com.fr.analysis.record.RecordPurpose;
import com.fr.analysis.record.Recorders;
import com.fr.base.io.FileAssistUtilsOperator;
import com.fr.base.operator.common.CommonOperator;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.file.filetree.FileNodes;
import com.fr.io.BaseResourceActivator;
import com.fr.module.Module;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.startup.WorkspaceRegister;
import com.fr.startup.web.ServerWorkspaceProvider;
import com.fr.web.SolutionCenter;
import com.fr.web.core.error.MessageFacadeUtils;
import com.fr.workspace.empty.EmptyWorkResource;
import com.fr.workspace.engine.WorkspaceActivator;
import com.fr.workspace.resource.WorkResource;
import com.fr.workspace.simple.SimpleWork;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.servlet.ServletContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The server's local workspace as the module tree builds it: the workspace register and workspace
 * modules, then the server workspace provider on a servlet context whose web root is a temp folder.
 */
public class LocalWorkspaceTest {

    /**
     * A fresh temp folder per test; tearDown deletes it.
     */
    private File webRoot;
    /**
     * The module tree started by the test, or null when none is running; tearDown stops it when it
     * is set.
     */
    private Module root;

    @Before
    public void setUp() throws Exception {
        webRoot = Files.createTempDirectory("plug-ws").toFile();
    }

    @After
    public void tearDown() throws Exception {
        if (root != null) {
            root.stop();
        }
        // Nothing in the program unsets the current workspace; put it back to none.
        Field current = WorkContext.class.getDeclaredField("current");
        current.setAccessible(true);
        // The field is static, so the set receives null as its target object.
        current.set(null, null);
        StableUtils.deleteFile(webRoot);
    }

    /**
     * Builds a ServletContext proxy whose getRealPath returns realRoot, which may be null.
     * getResourceAsStream returns warPath as UTF-8 bytes only when warPath is given and the
     * requested path ends in /WEB-INF/resources/warpath.xml. Every other call returns null.
     */
    private static ServletContext servletContext(final String realRoot, final String warPath) {
        return (ServletContext) Proxy.newProxyInstance(LocalWorkspaceTest.class.getClassLoader(),
                new Class[]{ServletContext.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("getRealPath".equals(method.getName())) {
                            return realRoot;
                        }
                        if ("getResourceAsStream".equals(method.getName()) && warPath != null
                                && String.valueOf(args[0]).endsWith("/WEB-INF/resources/warpath.xml")) {
                            return new ByteArrayInputStream(warPath.getBytes(StandardCharsets.UTF_8));
                        }
                        return null;
                    }
                });
    }

    /**
     * Stores the tree in root before starting it, so tearDown can stop it even when a test fails
     * after the start.
     */
    private Module start(ServletContext context) {
        root = ActivatorToolBox.simpleLink(new WorkspaceRegister(), new WorkspaceActivator(), new ServerWorkspaceProvider());
        // The servlet context has to be a singleton of the tree before start, which is when the
        // provider reads it.
        root.setSingleton(ServletContext.class, context);
        root.start();
        return root;
    }

    @Test
    public void fileIsMovedToTheTrashOfTheUserHome() throws Exception {
        start(servletContext(webRoot.getAbsolutePath(), null));
        File home = new File(webRoot, "home");
        // the trash the library finds for a system that is neither Windows nor Mac
        new File(home, ".Trash").mkdirs();
        // With the real path on webRoot, the workspace maps reportlets/c.cpt to
        // WEB-INF/reportlets/c.cpt, the file the assertion below expects to be gone.
        WorkContext.getWorkResource().write("reportlets/c.cpt", new byte[]{1});
        String oldHome = System.getProperty("user.home");
        // Redirects user.home only around the move, so the trash lookup finds home/.Trash.
        System.setProperty("user.home", home.getAbsolutePath());
        try {
            assertTrue(WorkContext.getCurrent().get(FileAssistUtilsOperator.class).moveToTrash("reportlets/c.cpt"));
        } finally {
            System.setProperty("user.home", oldHome);
        }
        assertFalse(new File(webRoot, "WEB-INF/reportlets/c.cpt").exists());
        // The file keeps its name inside the trash.
        assertTrue(new File(home, ".Trash/c.cpt").isFile());
    }

    @Test
    public void errorMessageFindsItsSolutionInTheFileOfAnotherLocale() throws Exception {
        start(servletContext(webRoot.getAbsolutePath(), null));
        String oldHome = System.getProperty("user.home");
        // user.home is redirected before getEnvHome is called, so the solution folder lands inside
        // the temp folder.
        System.setProperty("user.home", new File(webRoot, "home").getAbsolutePath());
        try {
            File folder = new File(ProductConstants.getEnvHome(), "solution");
            folder.mkdirs();
            Files.write(new File(folder, "keyword.properties").toPath(),
                    "broken=Solution_Broken\ndisk=Solution_Disk\n".getBytes(StandardCharsets.UTF_8));
            // no solution for the first keyword that matches
            Files.write(new File(folder, "solution_ja_JP.properties").toPath(),
                    "Solution_Disk=Free some disk space\nSolution_Other=Other\n".getBytes(StandardCharsets.UTF_8));
            // The message "broken disk" matches both keywords. Solution_Broken has no entry in the
            // ja_JP file, so the text comes from Solution_Disk.
            assertEquals("Free some disk space", SolutionCenter.getInstance().findSolution(
                    MessageFacadeUtils.parse("broken disk", null), Locale.JAPAN));
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    public void simpleWorkResolvesEveryPathOntoItsFolder() throws Exception {
        // SimpleWork resolves paths straight under the given folder, with no WEB-INF in between,
        // as the File below shows.
        SimpleWork.checkIn(webRoot.getAbsolutePath());
        try {
            WorkResource resource = WorkContext.getWorkResource();
            resource.write("reportlets/sub/a.txt", new byte[]{1, 2});
            File file = new File(webRoot, "reportlets/sub/a.txt");
            // list gives only the names of direct children, so reportlets yields sub and not
            // sub/a.txt.
            assertEquals(Arrays.asList("sub"), Arrays.asList(resource.list("reportlets")));
            assertTrue(resource.isDirectory("reportlets/sub"));
            assertEquals(2, resource.length("reportlets/sub/a.txt"));
            assertEquals(file.lastModified(), resource.lastModified("reportlets/sub/a.txt"));
        } finally {
            // Checked out in finally so the next test does not start with this workspace current.
            SimpleWork.checkOut();
        }
    }

    @Test
    public void recordedPairsAreSeparatedByTheMarkInTheWorkspaceLog() throws Exception {
        SimpleWork.checkIn(webRoot.getAbsolutePath());
        try {
            // The arguments after the record name pair up as user=a and ip=b.
            Recorders.log(RecordPurpose.OPERATION, "login", "user", "a", "ip", "b");
            String line = new String(Files.readAllBytes(new File(webRoot, "record/operation/login/data.log").toPath()),
                    StandardCharsets.UTF_8).trim();
            // trim drops the line break, and each key and value is preceded by the $#$ mark.
            assertTrue(line, line.endsWith("$#$user$#$a$#$ip$#$b"));
        } finally {
            SimpleWork.checkOut();
        }
    }

    @Test
    public void unexplodedWarIsCopiedWithItsFoldersToTheLocalWorkFolder() throws Exception {
        File war = new File(webRoot, "report.war");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(war));
        // laid out as the jar tool writes a war: each folder has its own entry
        for (String name : new String[]{"WEB-INF/", "WEB-INF/web.xml", "WEB-INF/reportlets/", "WEB-INF/reportlets/a.cpt",
                "WEB-INF/reportlets/sub/", "WEB-INF/reportlets/sub/b.cpt", "WEB-INF/resources/", "WEB-INF/resources/r.xml"}) {
            out.putNextEntry(new ZipEntry(name));
            // Folder entries are empty, web.xml gets a minimal descriptor, and every other file
            // holds its own entry name as content.
            out.write(name.endsWith("/") ? new byte[0] : name.endsWith("web.xml") ? "<web-app/>".getBytes(StandardCharsets.UTF_8) : name.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        // Port 0 lets the system pick a free port.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext context = new WebAppContext(war.getAbsolutePath(), "/report");
        // Keeps the war packed, so the workspace must copy its files out of the archive itself.
        context.setExtractWAR(false);
        server.setHandler(context);
        server.start();
        // a war deploy works under the env home of the user home
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", webRoot.getAbsolutePath());
        try {
            // The tree is built here rather than through start() because this one adds
            // BaseResourceActivator and uses Jetty's servlet context.
            root = ActivatorToolBox.simpleLink(new WorkspaceRegister(), new WorkspaceActivator(), new ServerWorkspaceProvider(), new BaseResourceActivator());
            root.setSingleton(ServletContext.class, context.getServletContext());
            root.start();
            File local = new File(WorkContext.getCurrent().getPath());
            assertTrue(WorkContext.getCurrent().isWarDeploy());
            // Each file appears under the local folder with its WEB-INF/ prefix dropped, e.g.
            // WEB-INF/reportlets/sub/b.cpt becomes reportlets/sub/b.cpt.
            for (String name : new String[]{"web.xml", "reportlets/a.cpt", "reportlets/sub/b.cpt", "resources/r.xml"}) {
                assertTrue(name, new File(local, name).isFile());
            }
        } finally {
            System.setProperty("user.home", oldHome);
            // Only the Jetty server is stopped here; tearDown stops root.
            server.stop();
        }
    }

    @Test
    public void serverWorkspaceOnATempFolderReadsAndWritesItsFiles() throws Exception {
        start(servletContext(webRoot.getAbsolutePath(), null));

        Workspace workspace = WorkContext.getCurrent();
        File webInf = new File(webRoot, "WEB-INF");
        // When getRealPath gives a folder, the workspace sits in that folder's WEB-INF, and the
        // file checks below read from there.
        assertEquals(webInf.getAbsolutePath(), new File(workspace.getPath()).getAbsolutePath());
        assertTrue(workspace.isLocal());
        assertFalse(workspace.isWarDeploy());
        assertNotNull(workspace.get(FileNodes.class));
        assertNotNull(workspace.get(CommonOperator.class));
        // three services from the workspace register and three from the workspace module
        assertEquals("01#6", WorkContext.getVersion());

        WorkResource resource = WorkContext.getWorkResource();
        byte[] content = "hello workspace".getBytes(StandardCharsets.UTF_8);
        resource.write("reportlets/a.txt", content);
        assertArrayEquals(content, Files.readAllBytes(new File(webInf, "reportlets/a.txt").toPath()));
        assertArrayEquals(content, resource.readFully("reportlets/a.txt"));
        assertTrue(resource.exist("reportlets/a.txt"));
        assertTrue(resource.isDirectory("reportlets"));
        assertEquals(content.length, resource.length("reportlets/a.txt"));
        // rename moves the file within the same folder, so list then shows only b.txt.
        assertTrue(resource.rename("reportlets/a.txt", "reportlets/b.txt"));
        assertEquals(Arrays.asList("b.txt"), Arrays.asList(resource.list("reportlets")));
        assertTrue(resource.delete("reportlets/b.txt"));
        assertFalse(new File(webInf, "reportlets/b.txt").exists());

        root.stop();
        // Cleared so tearDown does not stop the tree a second time.
        root = null;
        // Once the tree stops, WorkContext falls back to the shared EmptyWorkResource and has no
        // factory. The old workspace also stops answering service lookups.
        assertSame(EmptyWorkResource.getInstance(), WorkContext.getWorkResource());
        assertNull(WorkContext.getFactory());
        assertNull(workspace.get(FileNodes.class));
    }

    @Test
    public void contentSearchWithCapitalsFindsTheFile() throws Exception {
        start(servletContext(webRoot.getAbsolutePath(), null));
        WorkContext.getWorkResource().write("reportlets/a.txt", "hello workspace".getBytes(StandardCharsets.UTF_8));
        FileNodes nodes = WorkContext.getCurrent().get(FileNodes.class);
        // A capitalised keyword still matches the lower-case content "hello workspace", giving one
        // hit.
        assertEquals(1, nodes.filterFiles("Hello", "reportlets", null, true).length);
    }

    @Test
    public void serverWithoutAFolderCountsAsWarDeployedUnderWebroot() {
        // With no real path and no warpath.xml, the workspace counts as a local war deploy in a
        // folder named webroot.
        start(servletContext(null, null));
        Workspace workspace = WorkContext.getCurrent();
        assertTrue(workspace.isWarDeploy());
        assertTrue(workspace.isLocal());
        assertEquals("webroot", new File(workspace.getPath()).getName());
    }

    @Test
    public void warDeployTakesItsRootFolderNameFromWarpathUnderResources() {
        String oldHome = System.getProperty("user.home");
        // A war deploy works under the user home, so the home is moved into the temp folder, which
        // tearDown deletes.
        System.setProperty("user.home", webRoot.getAbsolutePath());
        try {
            // warpath.xml answers "myroot", which becomes the name of the workspace folder.
            start(servletContext(null, "myroot"));
            assertEquals("myroot", new File(WorkContext.getCurrent().getPath()).getName());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    public void switchingFiresAroundTheChangeAndAnEqualWorkspaceIsKept() {
        start(servletContext(webRoot.getAbsolutePath(), null));
        final Workspace first = WorkContext.getCurrent();
        final List<String> seen = new ArrayList<String>();
        Listener<Workspace> before = new Listener<Workspace>() {
            public void on(Event event, Workspace param) {
                // Records the event's workspace and the one current while the listener runs.
                seen.add("before:" + param.getPath() + ":" + WorkContext.getCurrent().getPath());
            }
        };
        Listener<Workspace> after = new Listener<Workspace>() {
            public void on(Event event, Workspace param) {
                seen.add("after:" + param.getPath() + ":" + WorkContext.getCurrent().getPath());
            }
        };
        EventDispatcher.listen(WorkspaceEvent.BeforeSwitch, before);
        EventDispatcher.listen(WorkspaceEvent.AfterSwitch, after);
        try {
            String otherPath = new File(webRoot, "other").getAbsolutePath();
            WorkContext.switchTo(WorkContext.getFactory().build(otherPath));
            // BeforeSwitch fires with the old workspace while it is still current. AfterSwitch
            // fires with the new one after it has become current.
            assertEquals(Arrays.asList("before:" + first.getPath() + ":" + first.getPath(),
                    "after:" + otherPath + ":" + otherPath), seen);
            seen.clear();
            // A workspace built again from the same path counts as equal, so the switch keeps the
            // current one and fires no event.
            WorkContext.switchTo(WorkContext.getFactory().build(otherPath));
            assertTrue(seen.isEmpty());
        } finally {
            // The dispatcher outlives the test, so both listeners are removed in finally.
            EventDispatcher.stopListen(before);
            EventDispatcher.stopListen(after);
        }
    }
}
