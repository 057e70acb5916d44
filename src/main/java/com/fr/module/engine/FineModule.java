/*
 * Models one node of a module tree and drives its lifecycle: each module holds its activator,
 * attribute map, parent, left and right sibling links and a name-indexed child group. start
 * requires an attached context and hands off to an inner lifecycle runner. The runner's start and
 * stop first skip modules bound to a workspace kind other than the current one. They then delegate
 * the work to the sub-invocation strategy chosen from the attributes, passing the activator and a
 * copy of the children. Stop tasks registered through onStop run and are discarded when the
 * strategy calls the stop listener, and the root additionally finishes runtime startup, tears down
 * shared executors and context on stop, and reports start timings through profile.
 */
package com.fr.module.engine;

import com.fr.concurrent.FineExecutors;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.event.ListenerAdaptor;
import com.fr.event.Null;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.ContextImpl;
import com.fr.module.Module;
import com.fr.module.ModuleAttribute;
import com.fr.module.ModuleBindingWorkspace;
import com.fr.module.ModuleContext;
import com.fr.module.engine.strategy.InvokeSubStrategy;
import com.fr.module.engine.strategy.InvokeSubStrategyFactory;
import com.fr.runtime.FineRuntime;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.lifecycle.AbstractLifecycle;
import com.fr.stable.lifecycle.Lifecycle;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;
import com.fr.third.org.apache.commons.lang3.time.StopWatch;
import com.fr.value.NotNullLazyValue;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 树根节点的启动停止负责控制子模块的层级启动停止和各自模块生命周期内的执行逻辑。
 */
public class FineModule extends Module {
    /**
     * Compared case-insensitively with the InvokeSubsStrategy attribute in calculateStartSequence;
     * a match puts a module's children before the module itself in the sequence.
     */
    private static final String INVOKE_CHILDREN_FIRST = "subs-first";
    private static final String TAG_MODULE = "module";
    private static final String TAG_USED = "used";
    private static final String TAG_SELF_USED = "selfUsed";
    private static final String TAG_SUB = "sub";

    private final String name;
    private final Activator activator;
    private Module parent;
    private FineModule left;
    private FineModule right;
    private final Map<ModuleAttribute, String> attributes;
    private final FineModuleGroup children = new FineModuleGroup();
    /**
     * Tasks registered via onStop; the copy-on-write list lets the stop listener iterate it while
     * other threads register more.
     */
    private final List<ListenerAdaptor> clearTasks = new CopyOnWriteArrayList<>();

    private final InvokeSubStrategy invokeSubStrategy;
    private final FineModuleRunner runner;

    // 延迟计算是否为根模块
    private NotNullLazyValue<Boolean> isRoot = new NotNullLazyValue<Boolean>() {
        @Override
        @NotNull
        protected Boolean compute() {
            return getParent() == null;
        }
    };
    /**
     * Resolves the root by recursing through getParent().getRoot(), so a node without a parent
     * answers itself and every other node takes the answer its parent gives.
     */
    private NotNullLazyValue<Module> rootValue = new NotNullLazyValue<Module>() {
        @Override
        @NotNull
        protected Module compute() {
            if (getParent() == null) {
                return FineModule.this;
            }
            return getParent().getRoot();
        }
    };

    /**
     * The strategy is created once here from the attribute map, which is kept by reference, so
     * later changes to that map show in getAttribute but do not change the chosen strategy. The
     * name assert only fires when assertions are enabled.
     */
    public FineModule(@NotNull String name, @NotNull Activator activator, @Nullable Module parent, @NotNull Map<ModuleAttribute, String> attributes) {
        assert StringUtils.isNotBlank(name);
        this.name = name;
        this.activator = activator;
        this.parent = parent;
        this.attributes = attributes;
        this.invokeSubStrategy = InvokeSubStrategyFactory.create(getAttribute(ModuleAttribute.InvokeSubsStrategy));

        runner = new FineModuleRunner();
    }

    /**
     * Besides constructing, this attaches a context, which start checks for; a module built
     * directly with the constructor throws UnsupportedOperationException from start until a
     * context is attached.
     */
    public static FineModule create(@NotNull String name, @NotNull Activator activator, @Nullable Module parent, @NotNull Map<ModuleAttribute, String> attributes) {
        FineModule module = new FineModule(name, activator, parent, attributes);
        ContextImpl.createAndAttach(module);
        return module;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<? extends Activator> getRelevantActivator() {
        return activator.getClass();
    }

    /**
     * Only start checks the context; stop, isRunning and once go straight to the runner.
     */
    private void checkContext() {
        if (getContext() == null) {
            throw new UnsupportedOperationException("FineModule should be attach a context");
        }
    }

    @Override
    public void start() {
        checkContext();
        runner.start();
    }

    @Override
    public void stop() {
        runner.stop();
    }

    @Override
    public boolean isRunning() {
        return runner.isRunning();
    }

    @Override
    public Lifecycle once(LifecycleEvent evt, LifecycleListener listener) {
        return runner.once(evt, listener);
    }

    /**
     * Null adaptors are ignored; each task runs with a null event and null parameter when a later
     * stop's strategy calls its completion listener, and the list is then emptied so tasks do not
     * repeat on the next stop.
     */
    public void onStop(ListenerAdaptor adaptor) {
        if (adaptor != null) {
            clearTasks.add(adaptor);
        }
    }

    @Nullable
    @Override
    public Module getParent() {
        return parent;
    }

    @Override
    public Module getRoot() {
        return rootValue.getValue();
    }

    @Nullable
    @Override
    public Module findAncestor(Class<? extends Activator> activatorClass) {
        // Matches only the exact activator class, not subclasses, testing this module before
        // walking up parent by parent; a null class yields null.
        if (activatorClass == null) {
            return null;
        }
        if (getActivator().getClass().equals(activatorClass)) {
            return this;
        }
        if (getParent() == null) {
            return null;
        }
        return getParent().findAncestor(activatorClass);
    }

    @Nullable
    @Override
    public Module findDescendant(Class<? extends Activator> activatorClass) {
        // Depth-first search starting with this module, then each child's subtree in child-list
        // order; the first exact-class match wins, so of two matching siblings the earlier one is
        // returned.
        if (activatorClass == null) {
            return null;
        }
        if (getActivator().getClass().equals(activatorClass)) {
            return this;
        }
        for (Module sub : listSubs()) {
            Module descendant = sub.findDescendant(activatorClass);
            if (descendant != null) {
                return descendant;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Module getSub(String name) {
        return getSubRepo().get(name);
    }

    @Override
    @Nullable
    public Module getSub(Class<? extends Activator> activator) {
        // Unlike findDescendant, this only looks at direct children, and the group matches by
        // isInstance, so an instance of a subclass of the given activator type also counts.
        return children.get(activator);
    }

    @Override
    public List<Module> listSubs() {
        // Returns a fresh copy, so callers, including the runner's strategy calls, can iterate or
        // modify it without affecting the live child list that getSubRepo exposes.
        return new ArrayList<>(getSubRepo().list());
    }

    @Override
    public FineModuleGroup getSubRepo() {
        return children;
    }

    @Override
    public String getAttribute(ModuleAttribute attr) {
        // A null attribute gives an empty string; a missing, empty or whitespace-only value falls
        // back to the attribute's own default.
        if (attr == null) {
            return "";
        }
        String val = attributes.get(attr);
        if (StringUtils.isBlank(val)) {
            return attr.getDefault();
        }
        return val;
    }

    public Activator getActivator() {
        return activator;
    }

    /**
     * 返回当前模块之下的启动序列
     *
     * @return 返回启动序列
     */
    public List<FineModule> calculateStartSequence() {
        List<FineModule> calculated = new ArrayList<>();
        calculateStartSequence(calculated);
        return calculated;
    }

    /**
     * 递归计算启动顺序，子模块优先时先加入子模块再加入自身
     *
     * @param calculated 顺序结果集
     */
    private void calculateStartSequence(List<FineModule> calculated) {
        // Each module applies its own attribute, so orders can mix within one tree. Example: A is
        // subs-first with children B and C, and B has child D and is not subs-first; the result is
        // B, D, C, A.
        if (INVOKE_CHILDREN_FIRST.equalsIgnoreCase(getAttribute(ModuleAttribute.InvokeSubsStrategy))) {
            for (FineModule child : getSubRepo().list()) {
                child.calculateStartSequence(calculated);
            }
            calculated.add(this);
        } else {
            calculated.add(this);
            for (FineModule child : getSubRepo().list()) {
                child.calculateStartSequence(calculated);
            }
        }
    }

    public void setParent(FineModule newParent) {
        this.parent = newParent;
    }

    public void setLeft(FineModule newLeft) {
        // Each sibling link may be set once; the asserts reject overwriting an existing link, but
        // only when assertions are enabled.
        assert left == null;
        this.left = newLeft;
    }

    public void setRight(FineModule newRight) {
        assert right == null;
        this.right = newRight;
    }

    @Nullable
    public FineModule getPrevious() {
        return left;
    }

    @Nullable
    public FineModule getNext() {
        return right;
    }

    /**
     * Walks the left links to the first sibling of the chain; a module with no left link returns
     * itself.
     */
    public FineModule getFirst() {
        FineModule first = this;
        while (first.left != null) {
            first = first.left;
        }
        return first;
    }

    /**
     * Checks this module's own singleton lookup first, then each earlier sibling in turn via the
     * left links, returning the nearest non-null result or null when none has it.
     */
    public <T> T findSingletonPrevious(Class<T> singletonClass) {
        T singleton = getSingleton(singletonClass);
        if (singleton == null && left != null) {
            return left.<T>findSingletonPrevious(singletonClass);
        }
        return singleton;
    }

    @Nullable
    public <T> T findSingletonUp(Class<T> singletonClass) {
        // The same search, but up the parent chain; the parent is cast to FineModule, so every
        // ancestor reached must be a FineModule or a ClassCastException follows.
        T singleton = getSingleton(singletonClass);
        if (singleton == null && parent != null) {
            return ((FineModule) parent).<T>findSingletonUp(singletonClass);
        }
        return singleton;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FineModule that = (FineModule) o;
        // Parent and sibling comparisons call equals on those modules in turn, so equality depends
        // on the surrounding tree, not just this node.
        return Objects.equals(name, that.name) &&
                Objects.equals(parent, that.parent) &&
                Objects.equals(left, that.left) &&
                Objects.equals(right, that.right) &&
                Objects.equals(attributes, that.attributes) &&
                Objects.equals(invokeSubStrategy, that.invokeSubStrategy);
    }

    public JSONObject profile() {
        // Only the root produces a report; every other module returns JSONObject.EMPTY.
        if (getParent() == null) {
            return runner.profile();
        }
        return JSONObject.EMPTY;
    }

    @Override
    public int hashCode() {

        // Hashes a subset of the fields equals compares, leaving out the sibling links, so modules
        // that are equal also hash alike.
        return Objects.hash(name, parent, attributes, invokeSubStrategy);
    }

    @Override
    public String toString() {
        return name;
    }

    private class FineModuleRunner extends AbstractLifecycle {
        private volatile long startTimeUsed;

        @Override
        protected void executeStart() {
            // Passes a fresh copy of the children, so the strategy works on the child list as it
            // was when start ran.
            invokeSubStrategy.start(activator, listSubs());
        }

        @Override
        protected void executeStop() {
            // The anonymous listener is the completion hook for stop: it runs every onStop task
            // and then clears the list.
            invokeSubStrategy.stop(activator, listSubs(), new Listener<Null>() {
                @Override
                public void on(Event event, Null param) {
                    for (ListenerAdaptor clearTask : clearTasks) {
                        clearTask.on(null, null);
                    }
                    clearTasks.clear();
                }
            });
        }

        @Override
        public synchronized void start() {
            // A module whose workspace binding excludes the current workspace returns here, so
            // logging, super.start, the timing and, for the root, FineRuntime.startFinish are all
            // skipped.
            if (notSupportCurrentWorkspace()) {
                return;
            }
            StopWatch sw = new StopWatch();
            sw.start();
            FineLoggerFactory.getLogger().info("Module {} starting...", getActivator().getClass().getSimpleName());
            super.start();
            FineLoggerFactory.getLogger().info("Module {} started.Time used {} ms.", getActivator().getClass().getSimpleName(), String.valueOf(sw.getTime()));
            // The stored duration is read again after the log line, so it can be slightly larger
            // than the logged figure; profile reads this value.
            startTimeUsed = sw.getTime();
            sw.stop();
            if (isRoot.getValue()) {
                FineRuntime.startFinish();
            }
        }

        @Override
        public synchronized void stop() {
            if (notSupportCurrentWorkspace()) {
                return;
            }
            // Zeroed before stopping, so a stopped module falls under the 100 ms threshold that
            // profile applies and no longer appears in its output.
            startTimeUsed = 0;
            StopWatch sw = new StopWatch();
            sw.start();
            FineLoggerFactory.getLogger().info("Module {} stop...", getName());
            super.stop();
            FineLoggerFactory.getLogger().info("Module {} stopped.Time used {} ms", getName(), sw.getTime());
            sw.stop();
            // Only the root shuts down the shared executors and clears the module context, after
            // super.stop has returned.
            if (isRoot.getValue()) {
                FineExecutors.shutdownAll();
                ModuleContext.clear();
            }
        }

        @Override
        public boolean isRunning() {
            return super.isRunning();
        }

        private boolean notSupportCurrentWorkspace() {
            ModuleBindingWorkspace workspace = ModuleBindingWorkspace.parse(getAttribute(ModuleAttribute.BindingWorkspace));
            // True when the module is bound to a workspace kind and the current one does not
            // match. Example: binding Local while WorkContext is remote gives true and start or
            // stop is skipped; binding None, or Remote while remote, gives false.
            return workspace != ModuleBindingWorkspace.None &&
                    // 进行内外来矩阵交叉筛选
                    // 本地来
                    !(WorkContext.getCurrent().isLocal() &&
                            workspace == ModuleBindingWorkspace.Local)&&
                    // 远程来
                    !(!WorkContext.getCurrent().isLocal() &&
                            workspace == ModuleBindingWorkspace.Remote);
        }

        public JSONObject profile() {
            if (!isRoot.getValue()) {
                return JSONObject.EMPTY;
            }
            // In debug mode the timing tree goes to the log and an empty object is returned;
            // otherwise the tree is returned as JSON. Both include only modules whose start took
            // at least 100 ms.
            if (CommonUtils.isDebug()) {
                printStartTime(0);
                return JSONObject.EMPTY;
            } else {
                return printStartTime();
            }
        }

        private JSONObject printStartTime() {
            // Modules under 100 ms are left out together with their whole subtree. Example: root
            // 500 ms with children of 300 ms and 50 ms gives used 500, selfUsed 150 and a sub
            // array holding only the 300 ms child.
            if (startTimeUsed < 100L) {
                return JSONObject.EMPTY;
            }
            JSONObject jo = JSONObject.create();
            jo.put(TAG_MODULE, getName());
            jo.put(TAG_USED, startTimeUsed);
            jo.put(TAG_SELF_USED, getTimeUsedSelf());
            final List<FineModule> subModules = children.list();
            // The sub key is written whenever children exist, even if every child was filtered out
            // and the array stays empty.
            if (!subModules.isEmpty()) {
                JSONArray array = JSONArray.create();
                for (FineModule subModule : subModules) {
                    JSONObject sub = subModule.runner.printStartTime();
                    if (sub.isEmpty()) {
                        continue;
                    }
                    array.add(sub);
                }
                jo.put(TAG_SUB, array);
            }
            return jo;
        }

        /**
         * 用于调试打印启动详情
         */
        private void printStartTime(int floor) {
            if (startTimeUsed < 100L) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Three spaces of indent per depth level; each log line shows name, activator simple
            // name, total ms and self ms, in that order.
            for (int i = 0; i < floor; i++) {
                sb.append("   ");
            }
            FineLoggerFactory.getLogger().info("{}{}:{}:{}:{} ms", sb.toString(), getName(), getActivator().getClass().getSimpleName(), startTimeUsed, getTimeUsedSelf());
            for (FineModule subModule : children.list()) {
                subModule.runner.printStartTime(floor + 1);
            }
        }

        private Object getTimeUsedSelf() {
            // Subtracts the recorded start times of all direct children, including those too fast
            // to be shown, from this module's own total.
            long subUsed = 0;
            for (FineModule subModule : children.list()) {
                subUsed += subModule.runner.startTimeUsed;
            }
            return startTimeUsed - subUsed;
        }

    }
}
