/*
 * Converts between JGroups addresses and cluster nodes by reading the machine code carried in each
 * ExtendedUUID and looking that ID up in the cluster view or a member list. It also lists this
 * host's usable addresses. It derives a cluster ID and multicast addresses from the database
 * identifier (URL plus optional schema). The cluster ID comes from a Random seeded with the
 * identifier's String hash, so every node on the same database computes the same ID.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.member.view.FineClusterMergeSubView;
import com.fr.finedb.FineDBProperties;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.View;
import com.fr.third.jgroups.util.ExtendedUUID;
import com.fr.third.jgroups.util.Util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class ClusterEngineUtils {
    private static final String LOCAL_HOST = "127.0.0.1";

    /**
     * A null node maps to a null address, logging only when debug is enabled.
     */
    public static Address transformAddress(ClusterNode node, List<Address> members) {
        if (node == null) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] Convert null node to null addr.");
            }
            return null;
        }
        return transformAddress(node.getID(), members);
    }

    /**
     * Linear scan that returns the first member whose machine-code ID equals id; if none matches
     * it logs an error and returns null.
     */
    public static Address transformAddress(String id, List<Address> members) {
        for (Address address : members) {
            if (AssistUtils.equals(id, getIdFromAddress(address))) {
                return address;
            }
        }
        FineLoggerFactory.getLogger().error("[Cluster] Cluster member {} not found.", id);
        return null;
    }

    /**
     * Needs no member list: the node is looked up by ID in the current cluster view.
     */
    public static ClusterNode transformAddress(Address addr) {
        return ClusterBridge.getView().getNodeById(getIdFromAddress(addr));
    }

    /**
     * A null list gives an empty list; otherwise there is one entry per address, in the same
     * order.
     */
    public static List<ClusterNode> translateMembers(List<Address> members) {
        List<ClusterNode> nodes = new ArrayList<ClusterNode>();
        if (members != null) {
            for (Address address : members) {
                nodes.add(transformAddress(address));
            }
        }
        return nodes;
    }

    public static List<ClusterMergeSubView> translateMergeSubView(List<View> mergeSubViews) {
        List<ClusterMergeSubView> clusterMergeSubViews = new ArrayList<ClusterMergeSubView>();
        if (mergeSubViews != null) {
            for (View subView : mergeSubViews) {
                // Each JGroups sub-view becomes its creator's node plus the translated node list
                // of its members.
                clusterMergeSubViews.add(new FineClusterMergeSubView(transformAddress(subView.getCreator()), translateMembers(subView.getMembers())));
            }
        }
        return clusterMergeSubViews;
    }

    //集群id，通过数据库url生成
    public static String getClusterIdentifier() {
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, returned as a decimal string; the
        // same URL and schema always give the same value.
        Random random = new Random(getDBIdentifier().hashCode());
        return String.valueOf(random.nextInt(Integer.MAX_VALUE));
    }

    /**
     * A URL U with schema S gives "U/S"; a blank or missing schema gives U alone.
     */
    private static String getDBIdentifier() {
        String dbURL = FineDBProperties.getInstance().get().getUrl();
        String schema = FineDBProperties.getInstance().get().getProperties().getProperty("hibernate.default_schema");
        if (StringUtils.isBlank(schema)) {
            return dbURL;
        }
        return dbURL + "/" + schema;
    }

    public static String getIdFromAddress(Address address) {
        assert address instanceof ExtendedUUID;
        // The cast requires an ExtendedUUID; the machine-code entry is decoded as UTF-8 to form
        // the node ID.
        return new String(((ExtendedUUID) address).get("MACHINE_CODE"), StandardCharsets.UTF_8);
    }

    public static List<String> getAllAddresses() {
        boolean preferIPV6 = Boolean.parseBoolean(System.getProperty("java.net.preferIPv6Addresses"));
        Collection<InetAddress> addresses = Util.getAllAvailableAddresses();
        List<String> list = new ArrayList<String>();
        for (InetAddress inetAddress : addresses) {
            // IPv6 addresses are kept only when the java.net.preferIPv6Addresses system property
            // is "true".
            if (inetAddress instanceof Inet6Address && !preferIPV6) {
                continue;
            }
            // Only the exact LOCAL_HOST literal is dropped, compared as a string.
            if (AssistUtils.equals(LOCAL_HOST, inetAddress.getHostAddress())) {
                continue;
            }

            list.add(inetAddress.getHostAddress());
        }
        return list;
    }

    /**
     * Bounds are half-open, so the octets fall in 224–237, 1–253, 2–253 and 1–253; the four draws
     * happen in this order.
     */
    static String uniqueLocalMultiCastAddress() {
        String[] addrs = new String[4];
        addrs[0] = String.valueOf(RandomAddrPart.getInstance().randomPartInt(224, 238));
        addrs[1] = String.valueOf(RandomAddrPart.getInstance().randomPartInt(1, 254));
        addrs[2] = String.valueOf(RandomAddrPart.getInstance().randomPartInt(2, 254));
        addrs[3] = String.valueOf(RandomAddrPart.getInstance().randomPartInt(1, 254));
        return StableUtils.join(addrs, ".");
    }

    /**
     * The first three octets are fixed; one draw gives the last octet, from 1 to 253.
     */
    static String uniqueGlobalMultiCastAddress() {
        String[] addrs = new String[4];
        addrs[0] = "224";
        addrs[1] = "0";
        addrs[2] = "1";
        addrs[3] = String.valueOf(RandomAddrPart.getInstance().randomPartInt(1, 254));
        return StableUtils.join(addrs, ".");
    }

    /**
     * One generator per JVM, seeded once in the static initializer. Every call advances the same
     * sequence, so the values depend on the seed and on how many draws came before.
     */
    static class RandomAddrPart {
        final static RandomAddrPart INSTANCE;
        Random random = new Random();

        static {
            String dbkey = getDBIdentifier();

            // With no database identifier the static initializer throws, so the first use of
            // RandomAddrPart fails.
            if (StringUtils.isEmpty(dbkey)) {
                throw new RuntimeException("[Cluster] No database url configured.");
            }

            INSTANCE = new RandomAddrPart(dbkey);
        }

        static RandomAddrPart getInstance() {
            return INSTANCE;
        }

        private RandomAddrPart(String seed) {
            random.setSeed(AssistUtils.hashCode(seed));
        }

        /**
         * Returns a value in [low, high). Equal bounds return low without drawing, and low > high
         * throws. For example, randomPartInt(1, 254) is 1 + nextInt(253), which gives 1 to 253.
         */
        int randomPartInt(int low, int high) {
            if (low == high) {
                return low;
            }
            if (low > high) {
                throw new UnsupportedOperationException("[Cluster] Bad bound.");
            }
            return low + random.nextInt(high - low);
        }
    }
}
