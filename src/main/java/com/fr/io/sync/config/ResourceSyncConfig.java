/*
 * Cluster resource-sync settings held as configuration entries, each stored in a Conf holder under
 * its @Identifier name and seeded with a default. Callers get the shared instance from getInstance
 * and read or change values through the getter and setter pairs, which go straight to the holders.
 * The defaults for backup path and backup size come from SyncConstants; the rest are literals
 * here.
 */
package com.fr.io.sync.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.sync.cluster.SyncConstants;

public class ResourceSyncConfig extends DefaultConfiguration {

    /**
     * Cached on the first call to getInstance; volatile so other threads see the assigned
     * reference.
     */
    private static volatile ResourceSyncConfig instance = null;

    @Identifier(value = "calibrationNode")
    private Conf<String> calibrationNode = Holders.simple("");

    @Identifier(value = "syncBackupPath")
    private Conf<String> syncBackupPath = Holders.simple(SyncConstants.DEFAULT_SYNC_BACKUP_PATH);

    /**
     * Defaults to the 2 GiB limit from SyncConstants.
     */
    @Identifier(value = "syncBackupMaxSize")
    private Conf<Long> syncBackupMaxSize = Holders.simple(SyncConstants.DEFAULT_SYNC_BACKUP_SIZE_LIMIT);

    /**
     * The node limit defaults to 2 and the retry count to 3.
     */
    @Identifier(value = "nodesLimit")
    private Conf<Integer> nodesLimit = Holders.simple(2);

    /**
     * sendTimeout and retryInterval both default to 10000, and sendingCheckInterval to 3000; the
     * holders store bare longs with no unit attached.
     */
    @Identifier(value = "sendTimeout")
    private Conf<Long> sendTimeout = Holders.simple(10000L);

    @Identifier(value = "retryCount")
    private Conf<Integer> retryCount = Holders.simple(3);

    @Identifier(value = "retryInterval")
    private Conf<Long> retryInterval = Holders.simple(10000L);

    /**
     * The send and receive pool sizes both default to 20.
     */
    @Identifier(value = "sendPoolSize")
    private Conf<Integer> sendPoolSize = Holders.simple(20);

    @Identifier(value = "receivePoolSize")
    private Conf<Integer> receivePoolSize = Holders.simple(20);

    @Identifier(value = "sendingCheckInterval")
    private Conf<Long> sendingCheckInterval = Holders.simple(3000L);

    /**
     * Looks the instance up in ConfigContext on the first call and returns the cached reference
     * afterwards.
     */
    public static ResourceSyncConfig getInstance() {
        if (null == instance) {
            instance = ConfigContext.getConfigInstance(ResourceSyncConfig.class);
        }
        return instance;
    }

    public String getCalibrationNode() {
        return calibrationNode.get();
    }

    public void setCalibrationNode(String calibrationNode) {
        // Setters write through to the holder, so the next getter call on this instance sees the
        // change.
        this.calibrationNode.set(calibrationNode);
    }

    public long getSyncBackupMaxSize() {
        return syncBackupMaxSize.get();
    }

    public void setSyncBackupMaxSize(long backupMaxSize) {
        this.syncBackupMaxSize.set(backupMaxSize);
    }

    public int getNodesLimit() {
        return this.nodesLimit.get();
    }

    /**
     * There is no range check: any int, including zero or a negative value, is stored as given.
     */
    public void setNodesLimit(int limit) {
        this.nodesLimit.set(limit);
    }

    public String getSyncBackupPath() {
        return syncBackupPath.get();
    }

    public void setSyncBackupPath(String syncBackupPath) {
        this.syncBackupPath.set(syncBackupPath);
    }

    public long getSendTimeout() {
        return sendTimeout.get();
    }

    public void setSendTimeout(long sendTimeout) {
        this.sendTimeout.set(sendTimeout);
    }

    public int getRetryCount() {
        return retryCount.get();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount.set(retryCount);
    }

    public long getRetryInterval() {
        return retryInterval.get();
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval.set(retryInterval);
    }

    public int getSendPoolSize() {
        return sendPoolSize.get();
    }

    public void setSendPoolSize(int sendPoolSize) {
        this.sendPoolSize.set(sendPoolSize);
    }

    public int getReceivePoolSize() {
        return receivePoolSize.get();
    }

    public void setReceivePoolSize(int receivePoolSize) {
        this.receivePoolSize.set(receivePoolSize);
    }

    public long getSendingCheckInterval() {
        return sendingCheckInterval.get();
    }

    public void setSendingCheckInterval(long sendingCheckInterval) {
        this.sendingCheckInterval.set(sendingCheckInterval);
    }
}
