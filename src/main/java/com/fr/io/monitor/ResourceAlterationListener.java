package com.fr.io.monitor;

/**
 * Listener interface for the resource monitoring mechanism of {@link com.fr.io.monitor.ResourceAlterationObserver}.
 */
public interface ResourceAlterationListener {

    /**
     * Fired when a scan on the observed directory starts.
     *
     * @param observer The source observer
     */
    void onStart(final ResourceAlterationObserver observer);

    /**
     * Fired when a directory is created
     *
     * @param path The path of the created directory
     */
    void onDirectoryCreate(final String path);

    /**
     * Fired when a directory is changed
     *
     * @param path The path of the changed directory
     */
    void onDirectoryChange(final String path);

    /**
     * Fired when a directory is deleted
     *
     * @param path The path of the deleted directory
     */
    void onDirectoryDelete(final String path);

    /**
     * Fired when a file is created
     *
     * @param path The path of the created file
     */
    void onFileCreate(final String path);

    /**
     * Fired when a file is changed
     *
     * @param path The path of the changed file
     */
    void onFileChange(final String path);

    /**
     * Fired when a file is deleted
     *
     * @param path The path of the deleted file
     */
    void onFileDelete(final String path);

    /**
     * Fired when a scan on the observed directory stops.
     *
     * @param observer The source observer
     */
    void onStop(final ResourceAlterationObserver observer);

}
