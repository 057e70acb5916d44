/*
 * A class loader whose parent is the loader of Activator. For names under three package prefixes
 * it first tries its own findClass, which reads a matching ".classx" resource found through the
 * parent and defines the class with this loader; any other name, or a prefix miss, goes to normal
 * parent-first loading. Classes defined here have this loader as their defining loader, so the
 * classes they reference are also requested through loadClass.
 */
package com.fr.plugin;

import com.fr.module.Activator;
import com.fr.plugin.basic.PluginBaseUtils;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sun.misc.Unsafe;

public class Start extends ClassLoader {

    private static final String JDK_VENDOR = System.getProperty("java.vm.vendor");

    public Start() {
        super(Activator.class.getClassLoader());
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {

        if (StringUtils.isBlank(name)) {
            throw new ClassNotFoundException();
        }

        // Only these prefixes are defined here; when no resource exists for them, the parent still
        // gets a chance to load the name.
        if (name.startsWith("com.fr.plugin.engine")
                || name.startsWith("com.fr.plugin.A")
                || name.startsWith("com.fr.plugin.bridge")) {

            try {
                return findClass(name);
            } catch (ClassNotFoundException ignore) {
                // 找不到时交给父加载器
            }
        }

        // resolve is false, so linking is left to the JVM on first use.
        return super.loadClass(name, false);
    }

    @Override
    protected Class<?> findClass(String binName) throws ClassNotFoundException {

        // Returning the class already defined by this loader avoids the LinkageError that a second
        // definition of the same name would raise.
        Class<?> c = findLoadedClass(binName);
        if (c != null) {
            return c;
        }

        // Example: com.fr.plugin.engine.X$Y maps to the resource com/fr/plugin/engine/X__Y.classx.
        String classResource = binName.replace('.', '/') + ".classx";
        if (classResource.contains("$")) {
            classResource = classResource.replaceAll("\\$", "__");
        }

        InputStream in = super.getResourceAsStream(classResource);
        if (in == null) {
            throw new ClassNotFoundException(binName);
        }

        byte[] b = PluginBaseUtils.inputStream2Bytes(in);

        // On a VM whose vendor string contains IBM, the protected defineClass is called by
        // reflection; elsewhere Unsafe.defineClass is used with this loader and no protection
        // domain.
        if (StringUtils.isNotBlank(JDK_VENDOR) && JDK_VENDOR.contains("IBM")) {
            try {
                Method defineClass = ClassLoader.class.getDeclaredMethod(
                    "defineClass", String.class, byte[].class, int.class, int.class
                );
                defineClass.setAccessible(true);
                return (Class<?>) defineClass.invoke(this, binName, b, 0, b.length);
            } catch (Throwable e) {
                throw new ClassNotFoundException(binName, e);
            }
        }

        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Unsafe unsafe = (Unsafe) f.get(null);
            return unsafe.defineClass(binName, b, 0, b.length, this, null);
        } catch (Throwable e) {
            throw new ClassNotFoundException(binName, e);
        }
    }
}
