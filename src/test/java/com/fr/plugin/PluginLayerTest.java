/*
 * Exercises the plugin layer with no plugin engine behind it. One test starts the plugin modules
 * as a linked module tree and checks that PluginManager gives empty answers. Most tests mount
 * hand-built PluginSingleInjection objects through the ExtraCore PluginModuleAgent and read them
 * back from ExtraClassManager: mutable sets, immutable singles picked by layer or plugin id,
 * request interceptors by op and cmd, function definitions, refusals by API level, and hiding of
 * closed objects. The others cover sandbox lists and validator order. ExtraClassManager,
 * PluginValidatorSummary and PluginManager's bridge are static, so each test uses names of its own
 * and undoes its changes in a finally block.
 */
package com.fr.plugin;

import com.fr.module.Activator;
import com.fr.plugin.basic.Closeable;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginContexts;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.context.hotdeploy.RecoverableTask;
import com.fr.plugin.db.PluginDBActivator;
import com.fr.plugin.db.PluginDBManager;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.module.Module;
import com.fr.module.extension.Prepare;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.injectable.PluginModuleAgent;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.plugin.listener.PluginInjectionFilterRegister;
import com.fr.plugin.manage.PluginBridge;
import com.fr.plugin.manage.PluginEngineNotFoundException;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.plugin.validate.PluginValidateResult;
import com.fr.plugin.validate.PluginValidator;
import com.fr.plugin.validate.PluginValidatorSummary;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import com.fr.record.analyzer.configuration.FineAnalyzerAssemblyFactory;
import com.fr.stable.fun.FunctionDefineProvider;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Aftermath;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.FunctionDef;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The plugin layer with no plugin engine: the plugin module starts on the empty bridge, and plugin
 * injections reach ExtraClassManager through its module agent the way the engine hands them over.
 */
public class PluginLayerTest {

    /**
     * Does what the analyzer module's prepare does (the singleton the plugin prepare looks up),
     * without starting the byte-code agent.
     */
    public static class AnalyzerFactoryActivator extends Activator implements Prepare {
        /**
         * Puts the AnalyzerAssemblyFactory singleton in place during the prepare phase, so it
         * exists before any start runs.
         */
        @Override
        public void prepare() {
            setSingleton(AnalyzerAssemblyFactory.class, new FineAnalyzerAssemblyFactory());
        }

        /**
         * Nothing is started or stopped here; only the prepare step is needed.
         */
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }

    @Test
    public void pluginModuleRunsOnTheMissingEnginePath() throws Exception {
        // in the server the resource-repository module, started before the plugin modules, loads
        // ExtraClassManager and so registers it as the ExtraCore agent that plugin-db reads
        ExtraClassManager.getInstance();
        Module root = ActivatorToolBox.simpleLink(new AnalyzerFactoryActivator(),
                new PluginInjectionFilterRegister(), new PluginActivator(), new PluginDBActivator());
        // The root is stopped in finally, so later tests do not find these modules still running
        // after a failed assertion.
        root.start();
        try {
            // The plugin-db module counts as running even though its database stays inactive
            // without an engine.
            assertTrue(root.getSub(PluginDBActivator.class).isRunning());
            assertFalse(PluginDBManager.getInstance().isDBActive());
            assertFalse(PluginManager.hasStarted());
            assertNull(PluginContexts.currentContext());
            assertTrue(PluginManager.getContexts().isEmpty());
            assertNull(PluginManager.getContext("com.fr.plugin.none"));
            assertFalse(PluginManager.isLoadByPlugin(PluginLayerTest.class));
            assertNull(PluginManager.getResourcePool().getResource("plugin.xml"));
            // Without an engine, a class lookup in the resource pool fails with
            // ClassNotFoundException whose message is the class name.
            try {
                PluginManager.getResourcePool().classForName("com.fr.plugin.engine.Any");
                fail();
            } catch (ClassNotFoundException expected) {
                assertEquals("com.fr.plugin.engine.Any", expected.getMessage());
            }
            // Pretreatment is expected to report the missing engine instead of touching its null
            // argument.
            try {
                PluginManager.pretreatment(null);
                fail();
            } catch (PluginEngineNotFoundException expected) {
            }
        } finally {
            root.stop();
        }
    }

    /**
     * Counts process and undo calls, so tests can see that mount and demount run the aftermath
     * hooks. Its API level of 1 matches what currentAPILevel reports.
     */
    @API(level = 1)
    public static class TestMutable implements Mutable, Aftermath {
        int processed;
        int undone;

        public int currentAPILevel() {
            return 1;
        }

        public String mark4Provider() {
            return getClass().getName();
        }

        public void process() {
            processed++;
        }

        public void undo() {
            undone++;
        }
    }

    /**
     * layerIndex returns the layer given to the constructor; the tests expect the highest layer to
     * win. The public no-argument constructor gives layer 0, the value the class-based fallback
     * lookup is expected to produce.
     */
    @API(level = 1)
    public static class TestImmutable implements Immutable {
        private final int layer;

        public TestImmutable() {
            this(0);
        }

        TestImmutable(int layer) {
            this.layer = layer;
        }

        public int currentAPILevel() {
            return 1;
        }

        public int layerIndex() {
            return layer;
        }
    }

    /**
     * Declares API level 5 but inherits a current level of 1, so the refusal test expects it to be
     * kept out.
     */
    @API(level = 5)
    public static class NewerMutable extends TestMutable {
    }

    public static class Interceptor implements RequestInterceptor {
        private final int layer;

        Interceptor(int layer) {
            this.layer = layer;
        }

        public int currentAPILevel() {
            return CURRENT_LEVEL;
        }

        public String mark4Provider() {
            return getClass().getName();
        }

        public int layerIndex() {
            return layer;
        }

        public String getCMD() {
            return "cmd";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) {
        }
    }

    /**
     * getInstance runs before the agent lookup, so the ExtraCore agent is registered whichever
     * test runs first.
     */
    private static PluginModuleAgent agent() {
        ExtraClassManager.getInstance();
        return PluginModule.getAgent(PluginModule.ExtraCore);
    }

    /**
     * Answers every getter from the captured arguments. getObjectClass takes the object's runtime
     * class, so object must not be null. The two-argument getAttribute uses containsKey, so a key
     * present with a null value gives null rather than the default.
     */
    private static PluginSingleInjection injection(final String name, final Object object, final String pluginID,
                                                   final Map<String, String> attributes) {
        return new PluginSingleInjection() {
            public String getName() {
                return name;
            }

            public Object getObject() {
                return object;
            }

            public Class<?> getObjectClass() {
                return object.getClass();
            }

            public String getPluginID() {
                return pluginID;
            }

            public String getAttribute(String key) {
                return attributes.get(key);
            }

            public String getAttribute(String key, String defaultValue) {
                return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
            }

            public Map<String, String> getAttributes() {
                return attributes;
            }
        };
    }

    /**
     * Uses an empty, unmodifiable attribute map, so every attribute lookup gives null or the given
     * default.
     */
    private static PluginSingleInjection injection(String name, Object object, String pluginID) {
        return injection(name, object, pluginID, Collections.<String, String>emptyMap());
    }

    @Test
    public void mutablesCollectUnderTheirNameAndRunTheirAftermath() {
        TestMutable one = new TestMutable();
        TestMutable two = new TestMutable();
        PluginSingleInjection first = injection("PluginLayerTestMutable", one, "p1");
        PluginSingleInjection second = injection("PluginLayerTestMutable", two, "p2");
        // Mounting is expected to call process on each object, which the later processed count of
        // 1 checks.
        agent().mount(first);
        agent().mount(second);
        try {
            Set<TestMutable> set = ExtraClassManager.getInstance().getArray("PluginLayerTestMutable");
            assertEquals(2, set.size());
            assertEquals(1, one.processed);
            // Demounting one injection must drop only its object and call its undo once, leaving
            // the other in the set.
            agent().demount(first);
            set = ExtraClassManager.getInstance().getArray("PluginLayerTestMutable");
            assertEquals(Collections.singleton(two), set);
            assertEquals(1, one.undone);
        } finally {
            // first is demounted again here, so the empty set checked after the finally also
            // requires that a repeated demount leaves nothing behind.
            agent().demount(first);
            agent().demount(second);
        }
        assertTrue(ExtraClassManager.getInstance().getArray("PluginLayerTestMutable").isEmpty());
    }

    @Test
    public void defaultOfAnEmptiedNameIsNotKept() {
        TestMutable demounted = new TestMutable();
        TestMutable fallback = new TestMutable();
        TestMutable later = new TestMutable();
        PluginSingleInjection first = injection("PluginLayerTestDefault", demounted, "p1");
        PluginSingleInjection second = injection("PluginLayerTestDefault", later, "p2");
        agent().mount(first);
        // The name has had an object and lost it before anything is read.
        agent().demount(first);
        try {
            // Once the name is empty, the supplied default comes back. The next assertion, after
            // later is mounted, shows that the default was not stored under the name.
            assertEquals(Collections.singleton(fallback), ExtraClassManager.getInstance().getArray("PluginLayerTestDefault", fallback));
            agent().mount(second);
            assertEquals(Collections.singleton(later), ExtraClassManager.getInstance().getArray("PluginLayerTestDefault"));
        } finally {
            agent().demount(second);
        }
    }

    @Test
    public void sandboxListInsertsAtAnIndexOutsidePlugins() {
        // No plugin context is involved here, so a plain insert at index 1 puts "b" between "a"
        // and "c".
        List<String> list = PluginSandboxCollections.newSandboxList("a", "c");
        list.add(1, "b");
        assertEquals(Arrays.asList("a", "b", "c"), list);
    }

    @Test
    public void sandboxListSetFromAPluginReplacesAndGivesTheOldElement() throws Exception {
        final List<RecoverableTask> undo = new ArrayList<RecoverableTask>();
        final PluginMarker marker = PluginMarker.create("p1", "1.0");
        // Collects every RecoverableTask passed to executeRecoverable so the test can run the
        // rollback itself. getMarker gives the p1 marker; all other calls answer null.
        final PluginContext context = (PluginContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PluginContext.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("executeRecoverable".equals(method.getName())) {
                            undo.add((RecoverableTask) args[0]);
                        }
                        return "getMarker".equals(method.getName()) ? marker : null;
                    }
                });
        // a bridge that takes this test class for a class of plugin p1, so the call comes from p1
        PluginBridge bridge = (PluginBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PluginBridge.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("isLoadByPlugin".equals(method.getName())) {
                            return args[0] == PluginLayerTest.class;
                        }
                        return "getContext".equals(method.getName()) ? context : null;
                    }
                });
        List<String> list = PluginSandboxCollections.newSandboxList("a", "b", "c");
        // PluginManager's static bridge is swapped through reflection and restored in finally, so
        // no other test sees the fake bridge.
        Field field = PluginManager.class.getDeclaredField("bridge");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, bridge);
        try {
            // Coming from p1, set must still act like a list set: it returns the replaced "b" and
            // puts "x" at index 1.
            assertEquals("b", list.set(1, "x"));
        } finally {
            field.set(null, old);
        }
        assertEquals(Arrays.asList("a", "x", "c"), list);
        // rolling the plugin back takes out the element it set
        for (RecoverableTask task : undo) {
            // Each collected task is undone in the order it was recorded.
            task.undo();
        }
        assertEquals(Arrays.asList("a", "c"), list);
    }

    /**
     * The validator passes when code is null and fails with code otherwise. It accepts every
     * context, so each one takes part in every check.
     */
    private static PluginValidator validator(final int priority, final PluginErrorCode code) {
        return new PluginValidator() {
            public int getPriority() {
                return priority;
            }

            public PluginValidateResult validate(PluginContext pluginContext) {
                return new PluginValidateResult(code == null, code);
            }

            public boolean accept(PluginContext pluginContext) {
                return true;
            }
        };
    }

    @Test
    public void validatorOfLowestPriorityValueAnswersFirst() {
        // In ascending priority the passing 1 runs first and then 2 fails, so BelowSystem is
        // expected, not BeyondSystem from 3. The array order 1, 3, 2 shows that the sorting is
        // done by priority and not by registration order.
        PluginValidator[] validators = {validator(1, null), validator(3, PluginErrorCode.BeyondSystem),
                validator(2, PluginErrorCode.BelowSystem)};
        PluginValidatorSummary.wrap(validators);
        try {
            assertEquals(PluginErrorCode.BelowSystem, PluginValidatorSummary.validate(null).getErrorCode());
        } finally {
            // The summary is static, so every wrapped validator is removed even when the assertion
            // fails.
            for (PluginValidator validator : validators) {
                PluginValidatorSummary.remove(validator);
            }
        }
    }

    @Test
    public void injectionsAboveTheirApiLevelOrWithoutApiAreRefused() {
        // NewerMutable's annotated level 5 exceeds its current level 1; the Interceptor has no
        // @API and sits under an ordinary name. The empty set checked below requires both to be
        // refused.
        PluginSingleInjection newer = injection("PluginLayerTestRefused", new NewerMutable(), "p1");
        PluginSingleInjection interceptorUnderStandardName = injection("PluginLayerTestRefused", new Interceptor(1), "p1");
        agent().mount(newer);
        agent().mount(interceptorUnderStandardName);
        try {
            assertTrue(ExtraClassManager.getInstance().getArray("PluginLayerTestRefused").isEmpty());
        } finally {
            agent().demount(newer);
            agent().demount(interceptorUnderStandardName);
        }
    }

    @Test
    public void immutableOfHighestLayerWinsAndPluginIdSelectsItsOwn() {
        TestImmutable low = new TestImmutable(1);
        TestImmutable high = new TestImmutable(3);
        PluginSingleInjection lowInjection = injection("PluginLayerTestImmutable", low, "p1");
        PluginSingleInjection highInjection = injection("PluginLayerTestImmutable", high, "p2");
        ExtraClassManager manager = ExtraClassManager.getInstance();
        agent().mount(lowInjection);
        agent().mount(highInjection);
        try {
            // Layers 1 and 3 are mounted; without a plugin id the layer-3 object is chosen.
            assertSame(high, manager.getSingle("PluginLayerTestImmutable"));
            // A plugin id selects that plugin's own object whatever its layer, and an unknown id
            // such as p3 gives null.
            assertSame(low, manager.getSingle("PluginLayerTestImmutable", "p1"));
            assertNull(manager.getSingle("PluginLayerTestImmutable", "p3"));
            agent().demount(highInjection);
            // After the layer-3 object leaves, the layer-1 object answers again.
            assertSame(low, manager.getSingle("PluginLayerTestImmutable"));
        } finally {
            agent().demount(lowInjection);
            agent().demount(highInjection);
        }
        // With nothing left mounted, the class-based lookup is expected to give a fresh instance
        // of layer 0.
        TestImmutable fallback = manager.getSingle("PluginLayerTestImmutable", TestImmutable.class);
        assertEquals(0, fallback.layerIndex());
    }

    @Test
    public void unknownPluginIdGivesTheDefaultImmutable() {
        TestImmutable registered = new TestImmutable(1);
        TestImmutable fallback = new TestImmutable(2);
        PluginSingleInjection injection = injection("PluginLayerTestImmutableDefault", registered, "p1");
        agent().mount(injection);
        try {
            // With an unknown plugin id, the supplied default is returned rather than p1's
            // registered object.
            assertSame(fallback, ExtraClassManager.getInstance().getSingle("PluginLayerTestImmutableDefault", "p3", fallback));
        } finally {
            agent().demount(injection);
        }
    }

    @Test
    public void requestInterceptorOfHighestLayerAnswersItsOpAndCmd() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("op", "plugin_layer_test");
        attributes.put("cmd", "run");
        Interceptor low = new Interceptor(1);
        Interceptor high = new Interceptor(3);
        // Both interceptors are mounted under RequestInterceptor.MARK_STRING and carry the same op
        // and cmd attributes, so only their layers tell them apart.
        PluginSingleInjection lowInjection = injection(RequestInterceptor.MARK_STRING, low, "p1", attributes);
        PluginSingleInjection highInjection = injection(RequestInterceptor.MARK_STRING, high, "p2", attributes);
        ExtraClassManager manager = ExtraClassManager.getInstance();
        agent().mount(lowInjection);
        agent().mount(highInjection);
        try {
            // A matching op and cmd gives the layer-3 interceptor; a cmd that no injection
            // declares gives null.
            assertSame(high, manager.getActionCMD("plugin_layer_test", "run"));
            assertNull(manager.getActionCMD("plugin_layer_test", "other"));
            agent().demount(highInjection);
            assertSame(low, manager.getActionCMD("plugin_layer_test", "run"));
        } finally {
            agent().demount(lowInjection);
            agent().demount(highInjection);
        }
        // After both demounts, nothing answers the pair any more.
        assertNull(manager.getActionCMD("plugin_layer_test", "run"));
    }

    @Test
    public void functionDefinitionNeedsANameAndLeavesWithItsObject() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("name", "PLUGINLAYERTEST");
        attributes.put("class", "com.example.PluginLayerTestFunction");
        Object function = new Object();
        // The named injection carries both a name and a class attribute; the unnamed one has no
        // attributes at all.
        PluginSingleInjection named = injection(FunctionDefineProvider.MARK_STRING, function, "p1", attributes);
        PluginSingleInjection unnamed = injection(FunctionDefineProvider.MARK_STRING, new Object(), "p1");
        ExtraClassManager manager = ExtraClassManager.getInstance();
        // The count is taken first because function definitions from elsewhere may already be
        // present.
        int before = manager.getFunctionDef().length;
        agent().mount(named);
        agent().mount(unnamed);
        try {
            FunctionDef[] defs = manager.getFunctionDef();
            // Only the named injection may add a definition, so the count grows by exactly one.
            assertEquals(before + 1, defs.length);
            boolean found = false;
            for (FunctionDef def : defs) {
                found |= "PLUGINLAYERTEST".equals(def.getName()) && "com.example.PluginLayerTestFunction".equals(def.getClassName());
            }
            assertTrue(found);
        } finally {
            agent().demount(named);
            agent().demount(unnamed);
        }
        // Demounting must take the definition away again, bringing the count back to what it was
        // before.
        assertEquals(before, manager.getFunctionDef().length);
    }

    /**
     * The closed flag starts false and is read through ___isClosed___, so a test can close the
     * object without demounting it.
     */
    @API(level = 1)
    public static class ClosableMutable extends TestMutable implements Closeable {
        boolean closed;

        public boolean ___isClosed___() {
            return closed;
        }
    }

    @API(level = 1)
    public static class ClosableImmutable extends TestImmutable implements Closeable {
        boolean closed;

        ClosableImmutable(int layer) {
            super(layer);
        }

        public boolean ___isClosed___() {
            return closed;
        }
    }

    @Test
    public void closedPluginObjectsAreHiddenBeforeTheirDemount() {
        ClosableMutable closingMutable = new ClosableMutable();
        TestMutable keptMutable = new TestMutable();
        ClosableImmutable closingImmutable = new ClosableImmutable(9);
        TestImmutable keptImmutable = new TestImmutable(1);
        PluginSingleInjection[] injections = {
                injection("PluginLayerTestClosing", closingMutable, "p1"),
                injection("PluginLayerTestClosing", keptMutable, "p2"),
                injection("PluginLayerTestClosingSingle", closingImmutable, "p1"),
                injection("PluginLayerTestClosingSingle", keptImmutable, "p2")};
        ExtraClassManager manager = ExtraClassManager.getInstance();
        for (PluginSingleInjection injection : injections) {
            agent().mount(injection);
        }
        try {
            // Before anything is closed, the layer-9 immutable beats the layer-1 one.
            assertSame(closingImmutable, manager.getSingle("PluginLayerTestClosingSingle"));
            closingMutable.closed = true;
            closingImmutable.closed = true;
            // With the flags set but nothing demounted, the closed mutable has left the set, the
            // layer-1 immutable answers, and p1's own lookup gives null.
            assertEquals(Collections.singleton(keptMutable), manager.getArray("PluginLayerTestClosing"));
            assertSame(keptImmutable, manager.getSingle("PluginLayerTestClosingSingle"));
            assertNull(manager.getSingle("PluginLayerTestClosingSingle", "p1"));
        } finally {
            for (PluginSingleInjection injection : injections) {
                agent().demount(injection);
            }
        }
    }
}
