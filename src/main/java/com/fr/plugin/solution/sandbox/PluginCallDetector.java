/*
 * Detector that snapshots the call stack when created and later finds the first class on it loaded
 * by a plugin. The search runs lazily on the first query and its result is cached, so later calls
 * return the same marker. create should be called from the code being checked, because the
 * snapshot reflects the stack at that moment.
 */
package com.fr.plugin.solution.sandbox;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.manage.PluginManager;

/**
 * 根据调用栈上的类判断当前调用是否来自某个插件
 */
public class PluginCallDetector implements PluginInfluenceDetector {

    private final Class<?>[] callStack;

    private PluginMarker directPluginCaller = null;

    private boolean detectComplete = false;

    /**
     * 记录当前调用栈，用于之后查找调用栈中最近的插件类
     */
    public static PluginCallDetector create() {
        // A one-element array is used because the anonymous class initializer can only assign
        // through an effectively final local.
        final Class[][] callStack = new Class[1][];
         // getClassContext is protected in SecurityManager, so an anonymous subclass calls it from
         // its instance initializer; the instance itself is discarded.
         new SecurityManager() {{
            Class[] classContext = getClassContext();
            callStack[0] = classContext;
        }};

        return new PluginCallDetector(callStack[0]);
    }

    private PluginCallDetector(Class<?>[] callStack) {
        if (callStack == null) {
            // A null context becomes an empty array, so detection simply finds no plugin.
            callStack = new Class<?>[0];
        }

        this.callStack = callStack;
    }

    @Override
    public boolean hasPluginInfluence() {
        detect();
        return directPluginCaller != null;
    }

    private void detect() {
        if (!this.detectComplete) {
            // The flag is checked outside the lock and again inside doDetect, so concurrent first
            // calls scan the stack once.
            synchronized (this) {
                doDetect();
            }
        }
    }

    private void doDetect() {
        if (!this.detectComplete) {
            // The scan goes from innermost to outermost frame and stops at the first plugin-loaded
            // class.
            for (Class c : this.callStack) {
                if (PluginManager.isLoadByPlugin(c)) {
                    this.directPluginCaller = getPluginByClass(c);
                    break;
                }
            }

            // Marked complete even when no plugin class is found, so an empty result is cached
            // too.
            this.detectComplete = true;
        }
    }

    private PluginMarker getPluginByClass(Class<?> c) {
        PluginContext context = PluginManager.getContext(c.getClassLoader());
        // Without a context for the class loader no marker is recorded, so hasPluginInfluence
        // reports false even though a plugin class was on the stack.
        if (context == null) {
            return null;
        }

        return context.getMarker();
    }

    @Override
    public PluginMarker getDirectMarker() {
        detect();
        return this.directPluginCaller;
    }

    @Override
    public PluginContext getDirectContext() {
        detect();
        if (this.directPluginCaller != null) {
            return PluginManager.getContext(this.directPluginCaller);
        }

        return null;
    }
}
