/*
 * Builds JGroups channels for the cluster's protocol stacks and keeps each connected channel in a
 * shared map keyed by cluster name. For a stack type, the configured transport (UDP, TCP or TCP
 * NIO) selects an XML template from the classpath. Its ${...} placeholders are filled from cluster
 * config, persisted node data and alive-node data. The rendered text becomes the stream handed to
 * JChannelBuilder with a MachineMarker address generator. A listener added at build time puts the
 * channel into the map once it connects, and getChannel, waitUntilAllChannelsHaveSameView and
 * shutdown all read that map.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.member.beat.alive.AliveNode;
import com.fr.cluster.engine.member.beat.alive.AliveNodeHelper;
import com.fr.cluster.engine.member.persistence.ClusterDBPersistence;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.security.SecurityToolbox;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.Channel;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.TimeoutException;
import com.fr.third.jgroups.jmx.JmxConfigurator;
import com.fr.third.jgroups.stack.AddressGenerator;
import com.fr.third.jgroups.stack.Protocol;
import com.fr.third.jgroups.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 构建集群通信协议栈(JChannel)的工厂类
 */
public abstract class JChannelFactory {

    private static final String MBEAN_DOMAIN = "JGroups";
    private static final String M_CAST_ADDRESS = "MCAST_ADDR";
    private static final String BIND_ADDR = "BIND_ADDR";
    private static final String INITIAL_HOSTS = "INITIAL_HOSTS";
    private static final String START_PORT = "START_PORT";
    private static final String AUTH_VALUE = "AUTH_VALUE";

    private static String udp_path = "/com/fr/cluster/engine/core/jchannel/protocol/udp";
    private static String tcp_path = "/com/fr/cluster/engine/core/jchannel/protocol/tcp";
    private static String tcp_nio_path = "/com/fr/cluster/engine/core/jchannel/protocol/tcp_nio";
    private static final String ENCRYPT_PATH_SUFFIX = "_encrypt";

    /**
     * Filled only by the connect listener from build(JChannelBuilder). A later channel with the
     * same cluster name replaces the earlier entry, and channels that never connect are absent, so
     * shutdown does not close them.
     */
    private static final Map<String, JChannel> CHANNEL_MAP = new ConcurrentHashMap<String, JChannel>();

    static {
        // Runs once when the class loads, so the encrypt setting read here fixes the template
        // directories for the process; changing it afterwards does not alter the paths.
        if (isEncrypt()) {
            chooseEncrypt();
        }
    }

    private JChannelFactory() {
    }

    private static void chooseEncrypt() {
        // Example: tcp_path becomes .../protocol/tcp_encrypt, and a CORE channel then reads
        // .../protocol/tcp_encrypt/core.xml.
        udp_path = udp_path + ENCRYPT_PATH_SUFFIX;
        tcp_path = tcp_path + ENCRYPT_PATH_SUFFIX;
        tcp_nio_path = tcp_nio_path + ENCRYPT_PATH_SUFFIX;
    }

    private static boolean isEncrypt() {
        return FineClusterConfig.getInstance().isEncrypt();
    }

    /**
     * 创建一个集群通信协议栈(JChannel)
     *
     * @param type 协议栈类型
     * @return 协议栈(JChannel)
     */
    public static JChannel build(ProtocolStackType type) {
        try {
            // IOExceptions from reading the template are logged and rethrown unchecked.
            return build(getChannelConfig(type));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

    }

    /**
     * 创建一个集群通信协议栈(JChannel)
     *
     * @param protocolConfigStream 协议栈配置流
     * @return 协议栈(JChannel)
     */
    public static JChannel build(InputStream protocolConfigStream) {
        // Each local address the channel generates is a MachineMarker, so it carries this
        // machine's ID under MACHINE_CODE alongside its random UUID bytes.
        JChannelBuilder builder = JChannelBuilder.create(protocolConfigStream)
                .addressGenerator(new AddressGenerator() {
                    @Override
                    public Address generateAddress() {
                        return new MachineMarker();
                    }
                });
        return build(builder);
    }

    /**
     * 创建一个集群通信协议栈(JChannel)
     *
     * @param protocolConfigs 协议栈配置
     * @return 协议栈(JChannel)
     */
    public static JChannel build(Protocol[] protocolConfigs) {
        try {
            JChannelBuilder builder = JChannelBuilder.create(protocolConfigs)
                    .addressGenerator(new AddressGenerator() {
                        @Override
                        public Address generateAddress() {
                            return new MachineMarker();
                        }
                    });
            return build(builder);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private static JChannel build(JChannelBuilder builder) {
        JChannel channel = builder.build();
        // Recording happens on connect, when the channel has the cluster name used as the map key;
        // this override replaces the base class's log line.
        channel.addChannelListener(new BaseChannelListener() {
            @Override
            public void channelConnected(Channel channel) {
                // 记录新建的 Channel
                CHANNEL_MAP.put(channel.getClusterName(), (JChannel) channel);
            }
        });
        return channel;
    }

    public static void registerChannelMBean(JChannel channel) {
        try {
            // Registers under the JGroups domain with the cluster name as the MBean name; failures
            // are only logged, so channel startup continues.
            JmxConfigurator.registerChannel(channel, Util.getMBeanServer(), MBEAN_DOMAIN, channel.getClusterName(), true);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void unregisterChannelMBean(JChannel channel) {
        try {
            JmxConfigurator.unregisterChannel(channel, Util.getMBeanServer(), MBEAN_DOMAIN, channel.getClusterName());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void shutdown() {
        // Closes every recorded channel, then clears the map, so getChannel returns null until new
        // channels connect.
        for (JChannel channel : CHANNEL_MAP.values()) {
            destroyChannel(channel);
        }

        CHANNEL_MAP.clear();
    }

    public static void destroyChannel(JChannel channel) {
        if (channel != null) {
            channel.close();
        }
    }

    private static InputStream getChannelConfig(ProtocolStackType type) throws IOException {
        InputStream protocolConfigStream;
        // Any protocol value other than UDP or TCP_NIO falls through to the plain TCP template.
        switch (FineClusterConfig.getInstance().getProtocol()) {
            case UDP:
                protocolConfigStream = getUDPConfig(type);
                break;
            case TCP_NIO:
                protocolConfigStream = getTCPConfig(type, true);
                break;
            case TCP:
            default:
                protocolConfigStream = getTCPConfig(type, false);
                break;
        }
        return protocolConfigStream;
    }

    private static InputStream getTCPConfig(ProtocolStackType type, boolean isNio) throws UnsupportedEncodingException {
        Map<String, String> configMap = new HashMap<String, String>();
        configMap.put(START_PORT, String.valueOf(FineClusterConfig.getInstance().getJChannelStartPort(type)));
        // Initial hosts are each alive node's IP at this type's start port. For example, alive
        // hosts A and B with port 7800 give "A[7800],B[7800]" in hash-set order.
        configMap.put(INITIAL_HOSTS, collectInitialHostsFromAliveNodes(FineClusterConfig.getInstance().getJChannelStartPort(type)));
        configMap.put(BIND_ADDR, getBindAddress());
        configMap.put(AUTH_VALUE, getAuthValue());
        String jChannelRender = render(StableUtils.pathJoin(isNio ? tcp_nio_path : tcp_path, type.getConfigPath()), configMap);
        // The rendered template is turned back into bytes with the platform default charset for
        // JChannel to parse.
        return new ByteArrayInputStream(jChannelRender.getBytes());
    }

    private static String getBindAddress() {
        // Falls back to the NC selection strategy's text when there is no current node, when its
        // IP is empty, or when the IP is not among this machine's addresses from
        // ClusterEngineUtils. A persisted IP that is not local is therefore not used as the bind
        // address.
        ClusterNode current = ClusterDBPersistence.getInstance().getCurrent();
        if (current == null) {
            return FineClusterConfig.getInstance().getNCSelectionStrategy().toString();
        }
        String bindAddress = current.getIP();
        if (StringUtils.isEmpty(bindAddress)) {
            bindAddress = FineClusterConfig.getInstance().getNCSelectionStrategy().toString();
        } else {
            if (!ClusterEngineUtils.getAllAddresses().contains(bindAddress)) {
                bindAddress = FineClusterConfig.getInstance().getNCSelectionStrategy().toString();
            }
        }
        return bindAddress;
    }

    /**
     * Builds the same host list from all persisted cluster nodes instead of alive nodes, skipping
     * blank IPs.
     */
    private static String collectInitialHosts(int start_port) {
        ClusterNode[] all = ClusterDBPersistence.getInstance().getAll();
        Set<String> initialHost = new HashSet<String>();
        String portPart = "[" + start_port + "]";
        for (ClusterNode node : all) {
            String hostIP = node.getIP();
            if (StringUtils.isNotBlank(hostIP)) {
                initialHost.add(hostIP + portPart);
            }
        }

        return StringUtils.join(",", initialHost.toArray(new String[0]));
    }

    private static String collectInitialHostsFromAliveNodes(int start_port) {
        List<AliveNode> list = AliveNodeHelper.allAliveNodes();
        // Collecting IPs into a set first removes duplicates, so several alive entries on one IP
        // yield a single host entry.
        Set<String> address = new HashSet<String>();
        for (AliveNode aliveNode : list) {
            address.add(aliveNode.getIp());
        }

        Set<String> initialHost = new HashSet<String>();
        String portPart = "[" + start_port + "]";
        for (String addr : address) {
            initialHost.add(addr + portPart);
        }

        return StringUtils.join(",", initialHost.toArray(new String[0]));
    }

    private static InputStream getUDPConfig(ProtocolStackType type) throws UnsupportedEncodingException {
        Map<String, String> configMap = new HashMap<String, String>();
        // The UDP template is filled with the multicast address, with no start port or initial
        // hosts.
        configMap.put(M_CAST_ADDRESS, FineClusterConfig.getInstance().getMCastAddress());
        configMap.put(BIND_ADDR, getBindAddress());
        configMap.put(AUTH_VALUE, getAuthValue());
        String jChannelRender = render(StableUtils.pathJoin(udp_path, type.getConfigPath()), configMap);
        return new ByteArrayInputStream(jChannelRender.getBytes());
    }

    // 渲染协议栈配置文件
    private static String render(String path, Map<String, String> configMap)
            throws UnsupportedEncodingException {
        // Reads the template as UTF-8 from the classpath relative to this class.
        String jChannelRender = IOUtils.inputStream2String(IOUtils.getResourceAsStream(path,
                JChannelFactory.class), "UTF-8");
        // A blank template text yields an empty string here rather than an error.
        if (StringUtils.isBlank(jChannelRender)) {
            return "";
        }
        if (configMap == null) {
            return jChannelRender;
        }
        for (Map.Entry<String, String> entry : configMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each key K replaces every literal ${K} in the template; for example, ${START_PORT}
            // becomes "7800". Placeholders without a map entry stay as they are.
            jChannelRender = jChannelRender.replaceAll("\\$\\{" + key + "\\}", value);
        }

        return jChannelRender;
    }

    // 获取加密认证值
    private static String getAuthValue() {
        // The config stores the value encrypted. On first use an encrypted random UUID is
        // generated and persisted. In both cases the decrypted plain text is what goes into the
        // template.
        String authValue = FineClusterConfig.getInstance().getAuthValue();
        if (StringUtils.isEmpty(authValue)) {
            // 第一次加密创建
            authValue = generateAuthValue();
        }
        authValue = SecurityToolbox.decrypt(authValue);
        return authValue;
    }

    // 生成加密认证值
    private static String generateAuthValue() {
        String value = UUID.randomUUID().toString();
        String auth_value = SecurityToolbox.encrypt(value);
        // Persists the encrypted form and returns it still encrypted, so getAuthValue decrypts it
        // the same way as a stored value.
        FineClusterConfig.getInstance().setAuthValue(auth_value);
        return auth_value;
    }

    /**
     * 等待所有的Channel都在同一个View中，才返回
     */
    public static void waitUntilAllChannelsHaveSameView(long timeout, long interval) throws TimeoutException {

        // The CORE channel goes in slot 0 and serves as the reference view. Other channels fill
        // from index 1, or from index 0 when there is no CORE channel.
        JChannel[] channels = new JChannel[CHANNEL_MAP.size()];
        int idx = CHANNEL_MAP.containsKey(ProtocolStackType.CORE.getName()) ? 1 : 0;
        for (Map.Entry<String, JChannel> entry : CHANNEL_MAP.entrySet()) {
            // The comparison uses getName, which embeds the current cluster ID, so a CORE channel
            // connected under another cluster ID is placed like any other channel.
            if (entry.getKey().equals(ProtocolStackType.CORE.getName())) {
                channels[0] = entry.getValue();
            } else {
                channels[idx++] = entry.getValue();
            }
        }

        // JChannelUtils compares every view against slot 0, so CORE's view is the reference when
        // present; otherwise the first channel in map iteration order is.
        JChannelUtils.waitUntilChannelsHaveSameView(timeout, interval, channels);
    }

    public static JChannel getChannel(ProtocolStackType type) {
        // Returns null unless a channel has connected under exactly this type's name, which
        // includes the current cluster ID.
        return CHANNEL_MAP.get(type.getName());
    }
}
