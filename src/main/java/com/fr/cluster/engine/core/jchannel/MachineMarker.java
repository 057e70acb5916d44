/*
 * Serves as a JGroups address that carries a stable machine ID next to random UUID bytes, so
 * several processes on one IP can be told apart. The ID comes from the id property in the
 * workspace's config/cluster.properties, or else from a generated UUID. A distinct random backup
 * ID replaces it for addresses made after enableBackupID. toString returns that ID rather than the
 * UUID.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.util.ExtendedUUID;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * 用来区分同一IP下的不同设备的简单实现
 */
public class MachineMarker extends ExtendedUUID {

    private static final long serialVersionUID = -6149980432288378036L;
    // 当前 Address 的来源 id key
    public static final String MACHINE_CODE = "MACHINE_CODE";
    // 机器 ID
    private static final String ID = getNodeID();
    // 这个是备用 ID，不一定会用到
    private static final String BACKUP_ID = createBackupID();
    // 是否使用备用ID
    private static boolean backupIdEnabled = false;
    // 当前系统中的机器标识
    private static final String MACHINE_NAME = getMachineName();

    /**
     * Falls back to an empty name when the local host name cannot be resolved.
     */
    private static String getMachineName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return "";
    }

    private static final String CLUSTER_PROPERTIES = "cluster.properties";
    private static final String PROPERTIES_ATTRIBUTE_ID = "id";

    public MachineMarker() {
        this(currentID());
    }

    private MachineMarker(String id) {
        // The random bytes keep each marker unique as an address, and the machine ID is stored as
        // an extra key. A blank id falls back to the configured ID.
        super(generateRandomBytes());
        if (StringUtils.isBlank(id)) {
            id = ID;
        }
        // 将原本的 id 设置到其中
        put(MACHINE_CODE, id.getBytes());
    }

    /**
     * 当前激活的 ID
     *
     * @return ID
     */
    public static String currentID() {
        // Only addresses created after enableBackupID use the backup ID; existing markers keep the
        // ID they stored.
        return backupIdEnabled ? BACKUP_ID : ID;
    }

    /**
     * 返回机器在网络中的标识
     *
     * @return 机器名
     */
    public static String currentName() {
        return MACHINE_NAME;
    }

    /**
     * 启用备用 ID
     */
    public static void enableBackupID() {
        backupIdEnabled = true;
    }


    // 如果获取到的 Node ID 为空，则使用 UUID
    private static String getNodeID() {
        // Read or parse failures are logged and treated like a missing id, giving a fresh UUID for
        // this process.
        String nodeID = null;
        try {
            nodeID = getConfigID();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        if (StringUtils.isBlank(nodeID)) {
            nodeID = GeneralUtils.getUUID();
        }
        return nodeID;
    }

    // 创建备用 ID
    private static String createBackupID() {
        // Recurses until the random value differs from ID, which normally takes one call. It
        // relies on ID being initialised first, which the static field order ensures.
        String backupID = randomUUID().toString();
        if (!backupID.equals(ID)) {
            return backupID;
        }
        // 极小概率会和原本的 id 重复
        return createBackupID();
    }

    // 从 config/cluster.properties 中读取 id
    private static String getConfigID() throws Exception {
        String curMachineCodeFromFile = "";
        byte[] ncBytes = WorkContext.getWorkResource().readFully(StableUtils.pathJoin("config", CLUSTER_PROPERTIES));
        if (!ArrayUtils.isEmpty(ncBytes)) {
            ByteArrayInputStream ncSelectionStrategy = new ByteArrayInputStream(ncBytes);
            Properties properties = new Properties();
            properties.load(ncSelectionStrategy);
            curMachineCodeFromFile = properties.getProperty(PROPERTIES_ATTRIBUTE_ID);
        }
        return curMachineCodeFromFile;
    }

    /**
     * Decodes MACHINE_CODE with the default charset, matching how the constructor encoded it.
     */
    @Override
    public String toString() {
        // 返回原本自己设置的 id
        return new String(super.get(MACHINE_CODE));
    }
}
