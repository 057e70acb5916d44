/*
 * Holds the job group name shared by update tasks.
 */
package com.fr.update.constants;

public abstract class ResourceUpdateConstants {

    /**
     * 更新任务JOB GROUP
     */
    public static final String JOB_GROUP = "updateTask";
}
