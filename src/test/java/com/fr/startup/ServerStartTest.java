package com.fr.startup;

import com.fr.cache.DiskCacheMap;
import com.fr.cache.list.FRCacheList;
import com.fr.general.ManagerFactory;
import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.module.ModuleRole;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.startup.mvc.EchoController;
import com.fr.stable.ProductConstants;
import com.fr.dav.CompileHelper;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.scene.Metric;
import com.fr.intelli.record.scene.impl.DefaultMetric;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Metrics;
import com.fr.record.analyzer.TimeInterceptor;
import com.fr.record.analyzer.Track;
import com.fr.store.StateHubManager;
import com.fr.third.apache.log4j.AppenderSkeleton;
import com.fr.third.apache.log4j.Level;
import com.fr.third.apache.log4j.Logger;
import com.fr.third.apache.log4j.spi.LoggingEvent;
import com.fr.workspace.WorkContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Starts the server as the README does: FineServletContextListener (named by web.xml) inside a
 * Jetty web app context on localhost, with a copy of src/main/webapp as the web app, so that
 * the workspace (its WEB-INF) and the embedded database are made in a fresh folder.
 */
public class ServerStartTest {

    /**
     * The context path; the server takes its name without the leading slash as the web app name.
     */
    private static final String CONTEXT = "/webroot";
    /**
     * Sub modules of the cluster module that a standalone start leaves unstarted.
     */
    private static final String CLUSTER_MODE = "cluster-mode";
    /**
     * ClusterModule.stop never stops the standalone mode module.
     */
    private static final String STANDALONE_MODE = "standalone-mode";

    @Test
    public void startsServesAndStops() throws Exception {
        // ByteBuddy 1.9 reads JDK 17 classes only in its experimental mode
        System.setProperty("com.fr.third.net.bytebuddy.experimental", "true");
        // Only web.xml is copied from the sources, so every other file under WEB-INF is made by
        // this start.
        Path webapp = Files.createTempDirectory("webapp");
        Files.createDirectories(webapp.resolve("WEB-INF"));
        Files.copy(Paths.get(webappSource(), "WEB-INF", "web.xml"), webapp.resolve("WEB-INF").resolve("web.xml"));
        // a file the container would serve: only the resource filter answers 404 for it
        Files.write(webapp.resolve("x.jar"), new byte[]{1});

        // a module whose activator fails is still marked running: its start error is only logged
        final List<String> startErrors = new ArrayList<String>();
        // Only messages at ERROR or higher that contain " start exception" are kept, so other
        // logged errors do not fail the test.
        Logger.getLogger("standard").addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                String message = event.getRenderedMessage();
                // The rendered message can be null, and contains would throw on it.
                if (event.getLevel().isGreaterOrEqual(Level.ERROR) && message != null && message.contains(" start exception")) {
                    startErrors.add(message);
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });

        // the servlet start listeners run after the module tree, before Spring scans what it gives
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStart() {
                ModuleRole.Root.addMutable(ServerStartupKey.SPRING_SCAN_PATH, EchoController.class.getPackage().getName());
            }
        });

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // Port 0 lets the system pick a free port; getLocalPort gives it once the server has
        // started.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(webapp.toString(), CONTEXT);
        // With this set, a listener that throws makes server.start throw, instead of leaving an
        // unavailable context behind.
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        try {
            assertTrue(context.isAvailable());
            Module root = ModuleContext.getRoot();
            assertNotNull(root);
            assertEquals("server-startup", root.getName());
            assertTrue(root.isRunning());
            // the web app is named after its context, not after its folder
            assertEquals(CONTEXT.substring(1), ProductConstants.getWebAppName());

            // Insertion order follows server-startup.xml, so failures are reported in document
            // order.
            Map<String, Module> modules = new LinkedHashMap<String, Module>();
            collect(root, readTree(), modules);
            for (Map.Entry<String, Module> entry : modules.entrySet()) {
                // Paths start with "/" (see pathOf), so this matches a cluster-mode element at any
                // depth and every module below it.
                boolean standaloneSkips = entry.getKey().contains("/" + CLUSTER_MODE);
                assertEquals("module " + entry.getKey(), !standaloneSkips, entry.getValue().isRunning());
            }
            // Comparing with an empty list puts the logged messages in the failure text.
            assertEquals(new ArrayList<String>(), startErrors);
            // the state service of the configured type, standalone here
            assertTrue(StateHubManager.isReady());
            assertTrue(new File(webapp.toFile(), "WEB-INF/embed/finedb").isDirectory());

            URL jar = new URL("http://localhost:" + connector.getLocalPort() + CONTEXT + "/x.jar");
            HttpURLConnection connection = (HttpURLConnection) jar.openConnection();
            assertEquals(404, connection.getResponseCode());
            connection.disconnect();

            // Spring MVC through the DispatcherServlet named as ServerConfig's servlet
            String servlet = "http://localhost:" + connector.getLocalPort() + CONTEXT + "/decision/echo/";
            assertEquals("application/json;charset=utf-8 {\"name\":\"数据\"}", get(servlet + "json"));
            assertEquals("text/plain;charset=utf-8 数据", get(servlet + "text"));
            assertEquals("text/plain;charset=utf-8 cb({\"a\":1})", get(servlet + "jsonp?callback=cb"));

            cachesOnDisk();
            // the analyzer attached its agent at the start: a class loaded since is instrumented
            Metric metric = MetricRegistry.getMetric();
            final List<Object> submitted = new ArrayList<Object>();
            MetricRegistry.register(new DefaultMetric() {
                @Override
                public void submit(Object data) {
                    submitted.add(data);
                }
            });
            try {
                Analyzed analyzed = new Analyzed();
                assertTrue("the @Metrics method runs inside the time interceptor", analyzed.timed());
                List<String> tracked = analyzed.tracked();
                // Exactly one submission, and it is the very list tracked() returned, not a copy.
                assertEquals(1, submitted.size());
                assertSame(tracked, submitted.get(0));
            } finally {
                MetricRegistry.register(metric);
            }
            // custom Java code compiles into the workspace's classes folder
            String workspace = WorkContext.getCurrent().getPath();
            CompileHelper.compile("package com.fr.compiled; public class Hello {}");
            assertTrue(new File(workspace, "classes/com/fr/compiled/Hello.class").isFile());

            // This stops the context and not the server, so the module shutdown can be checked
            // while the server is still up.
            context.stop();
            assertFalse(root.isRunning());
            for (Map.Entry<String, Module> entry : modules.entrySet()) {
                // Every other module, cluster-mode ones included, must be stopped.
                if (!entry.getKey().endsWith("/" + STANDALONE_MODE)) {
                    assertFalse("module " + entry.getKey(), entry.getValue().isRunning());
                }
            }
            // The stop clears the root and does not just mark it stopped.
            assertEquals(null, ModuleContext.getRoot());
        } finally {
            // This runs even after a failed assertion, so the port and the server threads are
            // released.
            server.stop();
        }
    }

    /**
     * The old-style server module gives the cache provider that DiskCacheMap and FRCacheList keep
     * their files under.
     */
    private static void cachesOnDisk() {
        File cache = ManagerFactory.getCacheProvider().getCacheDirectory();
        // Snapshot of the folders before any cache is made, so that newFolder finds only the one
        // made by this test.
        List<File> folders = Arrays.asList(cache.listFiles());
        DiskCacheMap map = new DiskCacheMap();
        map.put("s", "数据");
        map.put("l", new ArrayList<Serializable>(Arrays.asList(1, "b")));
        assertEquals("数据", map.get("s"));
        assertEquals(Arrays.asList(1, "b"), map.get("l"));
        File folder = newFolder(cache, folders);
        // Two keys were put, and the map's folder holds two entries.
        assertEquals(2, folder.list().length);
        // Releasing the map deletes its whole folder.
        map.release();
        assertFalse(folder.exists());

        // With a pool size of 3, the seven adds give items 0-2 and 3-5 in two pools and item 6 in
        // memory.
        FRCacheList list = new FRCacheList(3, "start");
        for (int i = 0; i < 7; i++) {
            list.add("a" + i);
        }
        // set, remove and add act at the same indices as a plain list, across pool boundaries too.
        list.set(1, "b1");
        list.remove(4);
        list.add(4, "c");
        assertEquals(Arrays.asList("a0", "b1", "a2", "a3", "c", "a5", "a6"), new ArrayList<Object>(list));
        // two pools of 3 on disk, the seventh item in memory
        assertEquals(2, newFolder(cache, folders).list().length);
        // inserts into the first pool move the later pools' offsets past index / 3
        for (int i = 0; i < 6; i++) {
            // Each insert at 0 shifts every later item up by one.
            list.add(0, "d" + i);
        }
        // a5 was at index 5; six inserts at the front put it at 5 + 6 = 11.
        assertEquals("a5", list.get(11));
        list.clear();
    }

    /**
     * Exactly one folder may have appeared since the snapshot; any other count fails and lists the
     * folders.
     */
    private static File newFolder(File parent, List<File> old) {
        List<File> folders = new ArrayList<File>(Arrays.asList(parent.listFiles()));
        folders.removeAll(old);
        assertEquals(folders.toString(), 1, folders.size());
        return folders.get(0);
    }

    /**
     * Returns the content type with spaces removed and lower-cased, a space, then the body. For
     * example, "application/json; charset=UTF-8" becomes "application/json;charset=utf-8".
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", "*/*");
        try {
            assertEquals(url, 200, connection.getResponseCode());
            // The "\A" delimiter makes next() return the whole body as one token. An empty body
            // makes it throw.
            Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return connection.getContentType().replace(" ", "").toLowerCase() + " " + body.next();
        } finally {
            connection.disconnect();
        }
    }

    @EnableMetrics
    public static class Analyzed {
        @Metrics
        public boolean timed() {
            // This is true only when the call passed through TimeInterceptor, which then sits on
            // the stack.
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                if (element.getClassName().equals(TimeInterceptor.class.getName())) {
                    return true;
                }
            }
            return false;
        }

        @Track
        public List<String> tracked() {
            // A new list on every call, so assertSame proves that the submitted object is this
            // return value.
            return new ArrayList<String>();
        }
    }

    private static String webappSource() {
        // the test runs in server/, the sources lie beside it
        File inModule = new File("../src/main/webapp");
        // Falls back to a path relative to the working directory when there is no sibling source
        // folder.
        return inModule.isDirectory() ? inModule.getPath() : "src/main/webapp";
    }

    private static Element readTree() throws Exception {
        InputStream in = ServerStartTest.class.getResourceAsStream("/com/fr/config/starter/server-startup.xml");
        assertNotNull(in);
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
    }

    /**
     * Finds the module of every element of server-startup.xml: a module whose activator class is
     * missing is left out of the tree by the parser, which this fails on.
     */
    private static void collect(Module module, Element element, Map<String, Module> modules) {
        // Each child element's tag name must name a sub module of the module that matches the
        // parent element.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element sub = (Element) node;
                Module subModule = module.getSub(sub.getTagName());
                String path = pathOf(module) + "/" + sub.getTagName();
                assertNotNull("module " + path + " (" + sub.getAttribute("activator") + ")", subModule);
                modules.put(path, subModule);
                collect(subModule, sub, modules);
            }
        }
    }

    private static String pathOf(Module module) {
        // The root adds nothing, so a sub "a" under the root's sub "b" gets the path "/b/a".
        return module.getParent() == null ? "" : pathOf(module.getParent()) + "/" + module.getName();
    }
}
