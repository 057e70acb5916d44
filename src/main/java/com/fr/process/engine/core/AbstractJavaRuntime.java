/*
 * Reads the class path and JVM input arguments of the current JVM from its RuntimeMXBean, leaving
 * the Java executable path to subclasses.
 */
package com.fr.process.engine.core;

import com.fr.process.engine.JavaRuntime;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;

public abstract class AbstractJavaRuntime implements JavaRuntime {
    private RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();

    @Override
    public String getClassPath() {
        return bean.getClassPath();
    }


    @Override
    public String[] getJvmOptions() {
        // Each call builds a new array from the argument list, so changing it affects no other
        // caller.
        return new ArrayList<String>(bean.getInputArguments()).toArray(new String[0]);
    }
}
