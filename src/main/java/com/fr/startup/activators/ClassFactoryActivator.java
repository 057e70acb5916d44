/*
 * Builds the chain of class lookups used by ClassFactory. prepare registers three ClassFinder
 * objects under ClassFinder.KEY, start hands every finder registered under that key to the
 * ClassFactory singleton, and stop empties that factory again. prepare must therefore run before
 * start for these finders to be included.
 */
package com.fr.startup.activators;

import com.fr.invoke.ClassFactory;
import com.fr.invoke.ClassFinder;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.StableUtils;
import com.fr.stable.resource.ResourceLoader;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassFactoryActivator extends Activator implements Prepare {

    @Override
    public void start() {

        // findMutable returns the finders added under this key, including the three from prepare,
        // and each is added to the factory in turn.
        for (ClassFinder finder : findMutable(ClassFinder.KEY)) {
            ClassFactory.getInstance().addFinder(finder);
        }
    }

    @Override
    public void stop() {
        ClassFactory.getInstance().clear();
    }

    @Override
    public void prepare() {

        // 先从工程目录底下的 classes 目录加载，再从classpath加载
        // 最后，从插件中加载
        addMutable(ClassFinder.KEY, new ClassFinder(){

            @Override
            public Class<?> classForName(String name) throws ClassNotFoundException {
                String path = WorkContext.getCurrent().getPath();
                // With no workspace path there is no classes directory to search, so the name is
                // reported as not found.
                if (path == null) {
                    throw new ClassNotFoundException(name);
                }
                // 读取工程目录的 classes 下的类
                File classesDir = new File(StableUtils.pathJoin(path, "classes"));
                ClassLoader classLoader;
                try {
                    // A fresh loader over the classes directory is made on each call. Its parent
                    // is the loader of StableUtils, which standard URLClassLoader delegation asks
                    // first.
                    classLoader = new URLClassLoader(new URL[]{classesDir.toURI().toURL()}, StableUtils.class.getClassLoader());
                } catch (MalformedURLException e) {
                    classLoader = ClassLoader.getSystemClassLoader();
                }
                return Class.forName(name, true, classLoader);
            }
        }, new ClassFinder() {
            @Override
            public Class<?> classForName(String name) throws ClassNotFoundException {
                return ResourceLoader.classForName(name);
            }
        }, new ClassFinder() {
            @Override
            public Class<?> classForName(String name) throws ClassNotFoundException {
                // Plugin classes are resolved through the loader that loaded the plugin
                // controller's class.
                return Class.forName(name, true, PluginManager.getController().getClass().getClassLoader());

            }
        });
    }
}
