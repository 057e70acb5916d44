/*
 * Turns either a parsed config tree or a list of activators into a tree of FineModule objects.
 * Both paths first create the modules. They then link neighbours in the root's start sequence into
 * a double chain with finishLink, and only after that run the prepare hooks. Building from config
 * recurses from parent to child, and a config whose activator cannot be created is dropped
 * together with its whole subtree.
 */
package com.fr.module.engine.build;

import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleAttribute;
import com.fr.module.engine.FineModule;
import com.fr.module.engine.build.config.ModuleConfig;
import com.fr.module.engine.extension.ActivatorExtension;
import com.fr.runtime.FineRuntime;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.Collections;
import java.util.List;

abstract class ModuleBuilder {
    private static final String VIRTUAL_ROOT_NAME = "virtual-root";

    static {
        // 确保runtime框架已启动
        FineRuntime.start();
    }

    /**
     * 构建模块的入口
     *
     * @param config 配置文件
     * @return 构建出来的模块
     */
    static FineModule build(ModuleConfig config) {
        // A null root means the root activator could not be created, and then no linking or
        // prepare step runs.
        FineModule root = build(config, null);
        if (root == null) {
            return null;
        }
        // Linking is finished before executePrepare walks the tree from getFirst through getNext.
        finishLink(root);
        ActivatorExtension.executePrepare(root);
        return root;
    }

    /**
     * 简易构建模块。
     *
     * @param activators 一个Activator就代表构建一个模块
     * @return 抽象的虚拟模块
     */
    static FineModule build(Activator... activators) {
        // The virtual root has a no-op activator, no parent and no attributes, and each activator
        // becomes one child named by its class name.
        FineModule virtualRoot = FineModule.create(VIRTUAL_ROOT_NAME, new VirtualActivator(), null, Collections.<ModuleAttribute, String>emptyMap());
        // With no activators, the bare root is returned without linking and without running
        // prepare hooks.
        if (ArrayUtils.isEmpty(activators)) {
            return virtualRoot;
        }

        for (Activator activator : activators) {
            // Null entries are skipped, so they create no module.
            if (activator == null) {
                continue;
            }
            FineModule sub = FineModule.create(activator.getClass().getName(), activator, virtualRoot, Collections.<ModuleAttribute, String>emptyMap());
            sub.setParent(virtualRoot);
            virtualRoot.getSubRepo().add(sub);
        }

        finishLink(virtualRoot);

        ActivatorExtension.executePrepare(virtualRoot);
        return virtualRoot;
    }

    /**
     * 按启动顺序把相邻模块互相链接起来。
     *
     * @param virtualRoot 根模块
     */
    private static void finishLink(FineModule virtualRoot) {
        // Example: a start sequence [A, B, C] gives A.right=B, B.left=A, B.right=C and C.left=B;
        // with zero or one module nothing is linked.
        List<FineModule> sequence = virtualRoot.calculateStartSequence();

        if (sequence.size() <= 1) {
            return;
        } else {
            for (int i = 1; i < sequence.size(); i++) {
                FineModule left = sequence.get(i - 1);
                FineModule right = sequence.get(i);
                left.setRight(right);
                right.setLeft(left);
            }
        }
    }

    /**
     * 从配置文件里构建模块。注意，该方法有可能返回null，且返回的是根模块。
     *
     * @param config 配置文件
     * @param parent 上一层模块
     * @return 从配置文件中完全构建的根模块
     */
    private static FineModule build(ModuleConfig config, Module parent) {
        Activator activator;
        try {
            // A blank activator name gives a VirtualActivator, so a node that only groups others
            // needs no class.
            activator = createActivator(config.getAttribute(ModuleAttribute.Activator));
        } catch (ClassNotFoundException e) {
            FineLoggerFactory.getLogger().debug("Module not found {}", config.getName());
            return null;
        } catch (Throwable e) {
            logError(config, e);
            return null;
        }

        // The module exists before its children are built, so each child can receive it as its
        // parent.
        FineModule module = FineModule.create(config.getName(), activator, parent, config.getAttributes());
        buildChildren(module, config);
        return module;
    }

    private static void logError(ModuleConfig config, Throwable e) {
        FineLoggerFactory.getLogger().error("Activator initialize error : " + config.getName());
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
    }

    private static void buildChildren(FineModule module, ModuleConfig config) {
        // Children whose build returned null are left out; the others are added in config order
        // and get this module as their parent.
        for (ModuleConfig subConfig : config.getSubs()) {
            FineModule sub = build(subConfig, module);
            if (sub != null) {
                module.getSubRepo().add(sub);
                sub.setParent(module);
            }
        }
        // validate runs once, after all children are in the repository.
        module.getSubRepo().validate();
    }

    private static Activator createActivator(String activatorName) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (StringUtils.isBlank(activatorName)) {
            return new VirtualActivator();
        }
        // Class.forName uses the loader of this class, and newInstance calls the public no-arg
        // constructor; the cast fails for a class that does not extend Activator.
        return (Activator) Class.forName(activatorName).newInstance();
    }
}
