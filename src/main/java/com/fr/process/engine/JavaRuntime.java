package com.fr.process.engine;

/**
 * Used to get Java's environment params in JVM
 */
public interface JavaRuntime {
    /**
     * The java launcher flag placed before the class path value.
     */
    String CLASS_PATH = "-classpath";

    /**
     * Get Java's exec path
     * @return path
     */
    String getJavaExec();

    /**
     * Get Java's class path
     * @return class path
     */
    String getClassPath();

    /**
     * Get JVM's options
     * @return JVM's options
     */
    String[] getJvmOptions();
}
