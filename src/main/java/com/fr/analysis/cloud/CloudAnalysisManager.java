/*
 * Static front end that forwards task registration, task listing, manual upload and monthly export
 * or upload to a single AnalysisRecordExecutor kept in a static field. It also keeps a separate
 * set of submitting modules. registerExecutor must be called first. Until then each forwarding
 * method logs a warning and returns, and the list getters return empty lists. A record or export
 * task is refused, with a warning, when it is null or when the executor already reports a task of
 * that name. reset cleans and drops the executor, so it must be registered again afterwards.
 */
package com.fr.analysis.cloud;

import com.fr.log.FineLoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CloudAnalysisManager {

    /**
     * Shared by every static method. registerExecutor replaces any earlier executor without
     * calling clean, unlike reset.
     */
    private static AnalysisRecordExecutor executor = null;

    /**
     * This is a HashSet, so adding the same module twice keeps one entry, and the getter returns
     * this live set itself.
     */
    private static Set<CloudAnalysisModule> modules = new HashSet<>();

    public static void registerExecutor(AnalysisRecordExecutor executor) {

        CloudAnalysisManager.executor = executor;
    }

    public static void unregisterExecutor() {
        CloudAnalysisManager.executor = null;
    }

    public static void registerRecordService(AnalysisCollectTask task) {

        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return;
        }

        if(task == null) {
            FineLoggerFactory.getLogger().warn("The AnalysisCollectTask should be register first.");
            return;
        }

        // The executor decides whether a name clashes. A second task with an existing name is
        // dropped and the first one is kept.
        if(executor.checkRecordTaskExist(task.getName())) {
            FineLoggerFactory.getLogger().warn("The Job " + task.getName() + " is exist, please rename you job.");
            return;
        }
        executor.addRecordTask(task);
    }

    public static void registerExportService(AnalysisExportTask task) {

        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return;
        }

        if(task == null) {
            FineLoggerFactory.getLogger().warn("The AnalysisExportTask should be register first.");
            return;
        }

        if(executor.checkExportTaskExist(task.getName())) {
            FineLoggerFactory.getLogger().warn("The Job " + task.getName() + " is exist, please rename you job.");
            return;
        }
        executor.addExportTask(task);
    }

    public static void unregisterService(String name) {

        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return;
        }

        executor.removeTask(name);
    }

    /**
     * Returns a fresh empty list rather than null when no executor is registered, so callers can
     * iterate without a null check.
     */
    public static Collection<AnalysisCollectTask> getCollectTask() {
        if(executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return new ArrayList<AnalysisCollectTask>();
        }
        return executor.getCollectTask();
    }

    public static Collection<AnalysisExportTask> getExporterTask() {
        if(executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return new ArrayList<AnalysisExportTask>();
        }
        return executor.getExportTask();
    }

    public static void manual() {

        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return;
        }
        executor.manual();
    }

    public static void exportSpecificMonth(int year, int month) {
        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return;
        }
        executor.exportSpecificMonth(year,month);
    }

    public static void uploadSpecificMonth(int year, int month) {
        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The ExportExecutor should be register first.");
            return;
        }
        executor.uploadSpecificMonth(year,month);
    }

    /**
     * Does nothing when no executor is registered.
     */
    public static void reset() {
        if(executor != null) {
            executor.clean();
            executor = null;
        }
    }

    public static String mergeFile(AnalysisFileFilter filter) throws IOException {
        // Merging is offered only when the executor also implements AnalysisFileMerge. Otherwise,
        // including when no executor is registered, the result is an empty string.
        if(executor instanceof AnalysisFileMerge) {
            return ((AnalysisFileMerge)executor).merge(filter);
        }
        return "";
    }

    public static void registerCloudAnalysisModule(CloudAnalysisModule module) {
        modules.add(module);
    }

    public static void unregisterCloudAnalysisModule(CloudAnalysisModule module) {
        modules.remove(module);
    }

    public static Set<CloudAnalysisModule> getRegisteredCloudAnalysisModule() {
        return modules;
    }
}
