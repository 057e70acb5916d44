/*
 * Saves and restores the local node's identity in config/cluster.properties, works out the current
 * node's name from several sources, and gathers the traits the node advertises.
 * createNodeFromProperties rebuilds a node only when the file exists and its stored uuid matches
 * GeneralUtils.getUUID. Otherwise it returns null, and if the file was missing it is created
 * empty. persistNodeToProperties writes each field in its own read-modify-write pass.
 * collectTraits hashes every jar under lib and records the machine UUID, all local addresses and
 * the current time.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.traits.AddressTrait;
import com.fr.cluster.engine.member.traits.LibJarTrait;
import com.fr.cluster.engine.member.traits.MachineUUIDTrait;
import com.fr.cluster.engine.member.traits.StartTimeTrait;
import com.fr.general.GeneralUtils;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.third.org.apache.commons.codec.digest.DigestUtils;
import com.fr.workspace.resource.WorkResourceOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NodePersistenceUtils {

    /**
     * Port written when a node has no port, and the one port value that isIPPortIdentical never
     * matches.
     */
    static final int DEFAULT_PORT = 58312;

    private static final String PROP_ID_KEY = "id";
    private static final String PROP_PORT_KEY = "port";
    private static final String PROP_UUID_KEY = "uuid";
    private static final String PROP_NAME_KEY = "name";
    private static final String PROP_IP_KEY = "ip";

    private static final String JAR_SUFFIX = ".jar";
    private static final String PROPERTIES_TIPS = "Properties of current node, please make sure these properties are correct!";
    private static final String DEFAULT_PORT_STR = String.valueOf(DEFAULT_PORT);

    private static final String PROPERTIES_PATH = StableUtils.pathJoin("config", "cluster.properties");

    /**
     * Reads the file again on every call; a missing file, an absent key or an IOException all
     * return defaultValue, while a key present with an empty value returns the empty string.
     */
    private static String readClusterProperties(String key, String defaultValue) {
        InputStream inputStream = null;
        try {
            inputStream = ResourceIOUtils.read(PROPERTIES_PATH);
            if (inputStream == null) {
                return defaultValue;
            }
            Properties properties = new Properties();
            properties.load(inputStream);

            if (!properties.containsKey(key)) {
                return defaultValue;
            }
            return properties.getProperty(key);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return defaultValue;
        } finally {
            ResourceIOUtils.close(inputStream);
        }
    }

    /**
     * Each call loads the whole file, sets one key and writes the file back, so persisting a node
     * rewrites it five times; IOExceptions are logged and not rethrown.
     */
    private static void writeClusterProperties(String key, String value) {
        assert value != null;
        InputStream inputStream = null;
        OutputStream fileOutputStream = null;
        try {
            inputStream = ResourceIOUtils.read(PROPERTIES_PATH);
            Properties properties = new Properties();
            properties.load(inputStream);
            // Closed here before the same path is opened for writing.
            ResourceIOUtils.close(inputStream);

            properties.setProperty(key, value);
            //写文件持久化
            fileOutputStream = new WorkResourceOutputStream(PROPERTIES_PATH);
            properties.store(fileOutputStream, PROPERTIES_TIPS);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            ResourceIOUtils.close(inputStream);
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns false on first run, after creating an empty file, so no node is rebuilt. Otherwise
     * it is true only when the stored uuid equals this machine's UUID, so a file copied from
     * another machine fails the check.
     */
    private static boolean validateClusterProperties() {
        if (!ResourceIOUtils.exist(PROPERTIES_PATH)) {
            ResourceIOUtils.createFile(PROPERTIES_PATH);
            return false;
        }
        return readClusterProperties(PROP_UUID_KEY, "").equals(GeneralUtils.getUUID());
    }

    static FineClusterNode createNodeFromProperties() {
        if (validateClusterProperties()) {
            // id, name and ip come back null if their keys are absent; the port defaults to 58312,
            // and a non-numeric value throws NumberFormatException.
            String id = readClusterProperties(PROP_ID_KEY, null);
            String uuid = readClusterProperties(PROP_UUID_KEY, null);
            String name = readClusterProperties(PROP_NAME_KEY, null);
            String ip = readClusterProperties(PROP_IP_KEY, null);

            // 重新设置本机状态
            FineClusterNode node = FineClusterNode.build(id, name, Integer.parseInt(readClusterProperties(PROP_PORT_KEY,
                    DEFAULT_PORT_STR)), ClusterNodeState.NotStarted);
            // setUuid replaces the UUID that build generated with the stored one, which equals the
            // current UUID once validation has passed.
            node.setIP(ip);
            node.setUuid(uuid);
            return node;
        }
        return null;
    }

    /**
     * 查询当前节点名字
     */
    public static String findCurrentNodeName() {
        // Sources in order: the name in the properties file, the DB record for the current ID, any
        // DB record on a local address with the same non-default HTTP port, and finally
        // MachineMarker.currentName; an empty name at any step moves on to the next source.
        String propertiesName = readClusterProperties(PROP_NAME_KEY, "");
        if (StringUtils.isNotEmpty(propertiesName)) {
            return propertiesName;
        }

        ClusterNode current = ((FineClusterNode) ClusterDBPersistence.getInstance().getCurrent());
        if (current != null && StringUtils.isNotEmpty(current.getName())) {
            return current.getName();
        }

        ClusterNode[] clusterNodes = ClusterDBPersistence.getInstance().getAll();
        for (ClusterNode node : clusterNodes) {
            FineClusterNode fineClusterNode = (FineClusterNode) node;
            if (isIPPortIdentical(fineClusterNode) && StringUtils.isNotEmpty(fineClusterNode.getName())) {
                return fineClusterNode.getName();
            }
        }

        return MachineMarker.currentName();
    }

    private static boolean isIPPortIdentical(FineClusterNode node) {
        int currentPort = PortDetectorService.getDetectorPort();
        // Example: a DB node whose IP is a local address and whose port is 8080 matches when the
        // detector port is also 8080; with a detector port of 58312 no node matches.
        return ClusterEngineUtils.getAllAddresses().contains(node.getIP()) && currentPort != DEFAULT_PORT && node.getHttpPort() == currentPort;
    }

    static void persistNodeToProperties(FineClusterNode node) {
        writeClusterProperties(PROP_ID_KEY, node.getID());
        writeClusterProperties(PROP_UUID_KEY, node.getUuid());
        writeClusterProperties(PROP_NAME_KEY, node.getName());
        writeClusterProperties(PROP_IP_KEY, node.getIP());
        // A port of 0 is written as the default, 58312.
        writeClusterProperties(PROP_PORT_KEY, node.getHttpPort() == 0 ?
                DEFAULT_PORT_STR : String.valueOf(node.getHttpPort()));
    }

    static NodeTrait[] collectTraits() {
        // The start time is read on each call, so every call yields a new StartTimeTrait value.
        return new NodeTrait[]{new LibJarTrait(getAllJarMD5()), new MachineUUIDTrait(GeneralUtils.getUUID()),
                new AddressTrait(ClusterEngineUtils.getAllAddresses()), new StartTimeTrait(System.currentTimeMillis())};
    }

    private static Map<String, String> getAllJarMD5() {
        return collectJarMd5("lib");
    }

    /**
     * Only non-directory entries directly in the directory whose names end in .jar are hashed,
     * keyed by file name; jars whose digest comes back empty are left out.
     */
    private static Map<String, String> collectJarMd5(String jarDir) {
        Map<String, String> allJarsMD5 = new HashMap<>();
        for (FineFileEntry entry : ResourceIOUtils.listEntry(jarDir)) {
            if (!entry.isDirectory() && entry.getName().endsWith(JAR_SUFFIX)) {
                String jarFileMD5 = calculateMD5(StableUtils.pathJoin(jarDir, entry.getName()));
                if (StringUtils.isNotEmpty(jarFileMD5)) {
                    allJarsMD5.put(entry.getName(), jarFileMD5);
                }
            }
        }
        return allJarsMD5;
    }

    private static String calculateMD5(String jarFilePath) {
        // A missing file gives an empty string, which collectJarMd5 then drops.
        InputStream inputStream = ResourceIOUtils.read(jarFilePath);
        try {
            if (inputStream == null) {
                return "";
            }
            // The digest is kept as Arrays.toString of the MD5 bytes, a bracketed, comma-separated
            // list of signed byte values rather than hex.
            return Arrays.toString(DigestUtils.md5(inputStream));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return "";
        } finally {
            ResourceIOUtils.close(inputStream);
        }
    }

}
