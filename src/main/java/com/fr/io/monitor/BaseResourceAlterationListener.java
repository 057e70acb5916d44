package com.fr.io.monitor;

import com.fr.log.FineLoggerFactory;

/**
 * Default listener that only logs; subclasses override the events they need.
 */
public class BaseResourceAlterationListener implements ResourceAlterationListener {
    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param observer The current ResourceAlterationObserver
     */
    @Override
    public void onStart(final ResourceAlterationObserver observer) {
        // Directory and scan events log at debug level, while the file events below log at info.
        FineLoggerFactory.getLogger().debug("Start scan resource directories of {}" , observer.getDirectory());
    }

    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param path The path of the created directory
     */
    @Override
    public void onDirectoryCreate(final String path) {
        FineLoggerFactory.getLogger().debug("directory is created: {}", path);
    }

    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param path The path of the changed directory
     */
    @Override
    public void onDirectoryChange(final String path) {
        FineLoggerFactory.getLogger().debug("directory is changed: {}", path);
    }

    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param path The path of the deleted directory
     */
    @Override
    public void onDirectoryDelete(final String path) {
        FineLoggerFactory.getLogger().debug("directory is deleted: {}", path);
    }

    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param path The path of the created file
     */
    @Override
    public void onFileCreate(final String path) {
        // Built by string concatenation, so the message is assembled even when info logging is
        // off.
        FineLoggerFactory.getLogger().info("file is created: " + path);
    }

    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param path The path of the changed file
     */
    @Override
    public void onFileChange(final String path) {
        FineLoggerFactory.getLogger().info("file is changed: " + path);
    }

    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param path The path of the deleted file
     */
    @Override
    public void onFileDelete(final String path) {
        FineLoggerFactory.getLogger().info("file is deleted: " + path);
    }

    /**
     * Logs the event. Can be overridden in the subclasses.
     *
     * @param observer The current ResourceAlterationObserver
     */
    @Override
    public void onStop(final ResourceAlterationObserver observer) {
        FineLoggerFactory.getLogger().debug("Complete scan resource directories of {}" , observer.getDirectory());
    }
}
