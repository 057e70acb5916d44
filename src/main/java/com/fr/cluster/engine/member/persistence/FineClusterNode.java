/*
 * Represents one cluster node as a config-backed record: ID, UUID, name, IP and HTTP port live in
 * Conf holders marked with @Identifier, while state, traits and web context name are plain fields.
 * Instances come from build, which fills every field and stamps a fresh UUID, or from the no-arg
 * constructor. Trait reads first ask NodeBeatHelper for the traits kept for this node and use the
 * local map only when that returns nothing; addTrait writes locally, then pushes the node through
 * NodeBeatHelper. Equality and hashing use the five Conf-held fields.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.GeneralUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.ProductConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FineClusterNode extends UniqueKey implements ClusterNode, Serializable {
    private static final long serialVersionUID = 4605624191292513172L;


    @Identifier("id")
    private Conf<String> id = Holders.simple("");
    @Identifier("uuid")
    private Conf<String> uuid = Holders.simple("");
    @Identifier("name")
    private Conf<String> name = Holders.simple("");
    @Identifier("ip")
    private Conf<String> ip = Holders.simple("");
    @Identifier("httpPort")
    private Conf<Integer> httpPort = Holders.simple(Integer.valueOf(58321));

    /**
     * Kept as the enum name and turned back with valueOf in getState, so it must always hold a
     * valid ClusterNodeState name.
     */
    private String state = ClusterNodeState.NotStarted.name();

    /**
     * One trait per type: storing a second trait of the same type replaces the first.
     */
    private final Map<NodeTrait.Type, NodeTrait> traits = new HashMap<NodeTrait.Type, NodeTrait>();

    private String webContextName = "";


    /**
     * Leaves every field at its default: empty strings, port 58321, NotStarted state and no
     * traits. clone starts from this.
     */
    public FineClusterNode() {
    }

    public static FineClusterNode build(String id, String name, int httpPort, ClusterNodeState state, NodeTrait... traits) {
        return new FineClusterNode(id, name, httpPort, state, traits);
    }

    private FineClusterNode(String id, String name, int httpPort, ClusterNodeState state, NodeTrait... traits) {
        setID(id);
        setName(name);
        setState(state);
        setHttpPort(httpPort);
        // The UUID comes from GeneralUtils.getUUID, not from the caller; NodePersistenceUtils
        // overwrites it after build with the value from the properties file.
        setUuid(GeneralUtils.getUUID());
        if (null != ProductConstants.getWebContextName()) {
            setWebContextName(ProductConstants.getWebContextName());
        }
        // Traits are keyed by type, so if two passed traits share a type, the later one wins.
        if (ArrayUtils.isNotEmpty(traits)) {
            for (NodeTrait trait : traits) {
                this.traits.put(trait.traitType(), trait);
            }
        }

    }

    public void setID(String id) {
        this.id.set(id);
    }

    public void setState(ClusterNodeState state) {
        // A null state throws NullPointerException here.
        this.state = state.name();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public void setIP(String ip) {
        this.ip.set(ip);
    }

    public void setHttpPort(int httpPort) {
        this.httpPort.set(httpPort);
    }

    public void setWebContextName(String webContextName) {
        this.webContextName = webContextName;
    }

    public String getUuid() {
        return uuid.get();
    }

    public void setUuid(String uuid) {
        this.uuid.set(uuid);
    }

    @Override
    public String getID() {
        return id.get();
    }

    @Override
    public String getName() {
        return name.get();
    }

    @Override
    public String getIP() {
        return ip.get();
    }

    @Override
    public int getHttpPort() {
        return httpPort.get();
    }

    @Override
    public ClusterNodeState getState() {
        return ClusterNodeState.valueOf(state);
    }

    public void addTrait(NodeTrait trait) {
        // Local map first, then the whole node is handed to NodeBeatHelper so other nodes can read
        // the new trait.
        traits.put(trait.traitType(), trait);
        //先保存到Redis 或 DB 各个节点就可以获取新的节点Trait
        NodeBeatHelper.getInstance().keepNodeToStatusService(this);
    }

    @Override
    public NodeTrait[] getTraits() {
        // If the helper returns any traits, the local map is ignored completely.
        NodeTrait[] nodeTraits = NodeBeatHelper.getInstance().getNodeTraits(this);
        if (ArrayUtils.isEmpty(nodeTraits)) {
            nodeTraits = traits.values().toArray(new NodeTrait[0]);
        }
        return nodeTraits;
    }

    public NodeTrait[] getLocalTraits() {
        return traits.values().toArray(new NodeTrait[0]);
    }

    @Override
    public <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type) {
        //先从Redis 或 DB 历史状态中获取
        NodeTrait[] nodeTraits = NodeBeatHelper.getInstance().getNodeTraits(this);
        // When the helper returns an empty array and no local trait matches, control falls to the
        // second loop, which runs zero times and returns null.
        if (ArrayUtils.isEmpty(nodeTraits)) {
            for (NodeTrait tmpTrait : traits.values()) {
                if (tmpTrait.traitType() == type) {
                    return tmpTrait;
                }
            }
        }
        for (NodeTrait tmpTrait : nodeTraits) {
            if (tmpTrait.traitType() == type) {
                return tmpTrait;
            }
        }
        return null;
    }

    @Override
    public String getWebContextName() {
        return webContextName;
    }

    @Override
    public boolean equals(Object o) {
        // State, traits and web context name are not compared, so two nodes that differ only in
        // state are equal and hash alike.
        return o instanceof FineClusterNode &&
                AssistUtils.equals(id.get(), ((FineClusterNode) o).id.get()) &&
                AssistUtils.equals(name.get(), ((FineClusterNode) o).name.get()) &&
                AssistUtils.equals(ip.get(), ((FineClusterNode) o).ip.get()) &&
                AssistUtils.equals(uuid.get(), ((FineClusterNode) o).uuid.get()) &&
                AssistUtils.equals(httpPort.get(), ((FineClusterNode) o).httpPort.get());
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(id.get(), name.get(), ip.get(), uuid.get(), httpPort.get());
    }

    @Override
    public FineClusterNode clone() throws CloneNotSupportedException {
        FineClusterNode result = new FineClusterNode();
        result.id = (Conf<String>) id.clone();
        result.uuid = (Conf<String>) uuid.clone();
        result.name = (Conf<String>) name.clone();
        result.ip = (Conf<String>) ip.clone();
        result.httpPort = (Conf<Integer>) httpPort.clone();
        return result;
    }
}
