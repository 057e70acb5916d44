package com.fr.process.engine;

public interface ProcessEntry {
    /**
     * Pre entry point before Java entry
     */
    void beforeStart();
    /**
     * Real services
     */
    void run(String [] args);
    /**
     * Running after services
     */
    void afterStart();
}
