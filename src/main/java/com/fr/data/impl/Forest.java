/*
 * Builds a forest of Node objects from per-row (parent, node) pairs and flattens it into per-row
 * outputs. Callers add one pair per data row in row order, then mergeTrees links the nodes; only
 * after that do the path table, the hierarchical id array and the node array reflect the tree. A
 * parent value resolves first to a row node with that mark and otherwise to a shared value-only
 * node, so rows naming a parent value with no row of its own still end up under one common node.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 由(父节点, 节点)对构成的森林. 每一对对应数据集中的一行, 按行的顺序添加.
 * mergeTrees 把每个节点挂到标记值等于其父标记值的行节点下, 找不到这样的行时挂到只带值的父节点下.
 */
public class Forest {

    private static final String ID_SEPARATOR = "-";

    /**
     * parentList and nodeList are parallel: index i holds the parent and the node of row i.
     */
    private List<Node> parentList = new ArrayList<Node>();
    private List<Node> nodeList = new ArrayList<Node>();

    public Forest() {
    }

    /**
     * 添加一行的节点与其父节点
     *
     * @param parent 父节点(只带值), 无父节点时为 Node.NULL
     * @param node   行节点, 空标记时为 Node.NULL
     */
    public void addNodePair(Node parent, Node node) {
        parentList.add(parent);
        nodeList.add(node);
    }

    /**
     * 按父标记值连接各节点. 同一标记值有多行时取第一行; 会形成环的连接被忽略, 该节点作为根.
     */
    public void mergeTrees() {
        // The first row node for each mark value wins; e.g. if two rows are both marked "A", "A"
        // maps to the earlier row's node.
        Map<String, Node> rowNodes = new HashMap<String, Node>();
        for (Node node : nodeList) {
            if (!Node.isNULL(node) && !rowNodes.containsKey(node.getValue())) {
                rowNodes.put(node.getValue(), node);
            }
        }
        // Value-only parents are deduplicated here, so every row naming the same missing parent
        // value attaches to one shared node.
        Map<String, Node> valueNodes = new HashMap<String, Node>();
        for (int i = 0, len = nodeList.size(); i < len; i++) {
            Node node = nodeList.get(i);
            Node parent = parentList.get(i);
            if (Node.isNULL(node) || Node.isNULL(parent)) {
                continue;
            }
            Node target = rowNodes.get(parent.getValue());
            if (target == null) {
                target = valueNodes.get(parent.getValue());
                if (target == null) {
                    target = parent;
                    valueNodes.put(parent.getValue(), target);
                }
            } else if (isAncestorOrSelf(node, target)) {
                // Linking to a row that is this node or already sits below it would close a cycle,
                // so the node stays a root instead.
                continue;
            }
            node.setParent(target);
        }
    }

    private boolean isAncestorOrSelf(Node node, Node target) {
        Node current = target;
        int depth = 0;
        // The depth cap limits the walk to the node count plus one step, so a loop in the parent
        // chain cannot keep it running.
        while (!Node.isNULL(current) && depth <= nodeList.size()) {
            if (current == node) {
                return true;
            }
            current = current.getParent();
            depth++;
        }
        return false;
    }

    /**
     * 每行从根到本行节点的标记值路径(只含对应行的节点), 不足的列为 null
     *
     * @param maxDepth 路径的最大长度
     * @return 行数 x 最长路径长度 的数组
     */
    public Object[][] toTableArray(int maxDepth) {
        int rowCount = nodeList.size();
        List<List<String>> paths = new ArrayList<List<String>>(rowCount);
        int width = 0;
        for (int i = 0; i < rowCount; i++) {
            List<String> path = pathOf(nodeList.get(i), maxDepth);
            paths.add(path);
            width = Math.max(width, path.size());
        }
        // Rows whose path is shorter than the widest one keep null in their trailing cells.
        Object[][] result = new Object[rowCount][width];
        for (int i = 0; i < rowCount; i++) {
            List<String> path = paths.get(i);
            for (int j = 0; j < path.size(); j++) {
                result[i][j] = path.get(j);
            }
        }
        return result;
    }

    private List<String> pathOf(Node node, int maxDepth) {
        List<String> path = new ArrayList<String>();
        Node current = node;
        // The walk stops at the first value-only ancestor, so placeholders never appear in a path,
        // and maxDepth keeps the nearest levels; e.g. path A, B, C with maxDepth 2 yields B, C.
        while (!Node.isNULL(current) && current.hasIdentifyRow() && path.size() < maxDepth) {
            path.add(0, current.getValue());
            current = current.getParent();
        }
        return path;
    }

    /**
     * 每行节点在树中的编号: 根为 "1", "2"..., 子节点为 父编号-序号, 如 "1-2".
     * 空标记的行为 null.
     *
     * @param maxDepth 树的最大深度
     * @return 按行排列的编号
     */
    public String[] createQNodeIdArray(int maxDepth) {
        String[] ids = new String[nodeList.size()];
        int rootIndex = 0;
        for (Node node : nodeList) {
            // Row numbers index ids directly, so they must be below the number of pairs; rows
            // already numbered through an ancestor are skipped.
            if (Node.isNULL(node) || node.getRow() < 0 || ids[node.getRow()] != null) {
                continue;
            }
            Node parent = node.getParent();
            // A node under a value-only placeholder counts as a root too and gets its own
            // top-level number.
            if (Node.isNULL(parent) || !parent.hasIdentifyRow()) {
                rootIndex++;
                assignId(node, String.valueOf(rootIndex), ids, 1, maxDepth);
            }
        }
        return ids;
    }

    private void assignId(Node node, String id, String[] ids, int depth, int maxDepth) {
        // Past maxDepth a node and its whole subtree stay null; e.g. maxDepth 2 numbers "1" and
        // "1-1" but leaves a grandchild unset.
        if (node.getRow() < 0 || node.getRow() >= ids.length || depth > maxDepth) {
            return;
        }
        ids[node.getRow()] = id;
        int childIndex = 0;
        for (int i = 0, len = node.getChildSize(); i < len; i++) {
            Node child = node.getChild(i);
            // Children without a row are skipped and use up no sequence number.
            if (child.hasIdentifyRow()) {
                childIndex++;
                assignId(child, id + ID_SEPARATOR + childIndex, ids, depth + 1, maxDepth);
            }
        }
    }

    /**
     * @param maxDepth 树的最大深度
     * @return 按行排列的节点, 空标记的行为 Node.NULL
     */
    public Node[] getNodeArrayOrderByRow(int maxDepth) {
        Node[] nodes = new Node[nodeList.size()];
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodeList.get(i);
            // The result mirrors nodeList in row order, with null entries turned into Node.NULL.
            nodes[i] = node == null ? Node.NULL : node;
        }
        return nodes;
    }

    @Override
    public String toString() {
        return "Forest" + nodeList;
    }
}
