/*
 * Holds, for the whole process, the names of the reference node and of the node last found with
 * different jars; the jar probe writes them and the scheduled reminder job reads them.
 */
package com.fr.cluster.engine.member.consistence.probe.jar.assist;

/**
 * 用于存储jar包差异信息
 */
public class JarDiffInfo {

    private static final JarDiffInfo INSTANCE = new JarDiffInfo();

    /**
     * Both names stay empty until a first mismatch is recorded.
     */
    private String refNode = "";

    private String matterNode = "";

    private JarDiffInfo() {
    }

    public static JarDiffInfo getInstance() {
        return INSTANCE;
    }

    public String getRefNode() {
        return refNode;
    }

    public void setRefNode(String refNode) {
        this.refNode = refNode;
    }

    public String getMatterNode() {
        return matterNode;
    }

    public void setMatterNode(String matterNode) {
        this.matterNode = matterNode;
    }
}
