/*
 * A tree node identified by a string value and optionally tied to a data row, with links to its
 * parent and its children. setParent keeps both directions in step by adding the node to the new
 * parent's child list. The shared NULL instance stands for a missing parent or a blank mark.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 递归(树形)数据集中的一个节点. 节点以值标识, 带行号(row 不小于0)的节点对应数据集中的一行,
 * 不带行号的节点只代表一个父标记值.
 */
public class Node {

    /**
     * 空节点: 空标记值的行与根节点的父节点都用它表示
     */
    public static final Node NULL = new Node(null);

    private String value;
    /**
     * -1 marks a value-only node; setRow with 0 or more ties the node to a row.
     */
    private int row = -1;
    private Node parent = NULL;
    private List<Node> children = new ArrayList<Node>();

    public Node(String value) {
        this.value = value;
    }

    /**
     * @param node 节点
     * @return 节点为 null 或空节点
     */
    public static boolean isNULL(Node node) {
        return node == null || node == NULL;
    }

    public String getValue() {
        return value;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * @return 是否对应数据集中的一行
     */
    public boolean hasIdentifyRow() {
        return row >= 0;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * 设置父节点, 并把自己加入父节点的子节点中
     *
     * @param parent 父节点
     */
    public void setParent(Node parent) {
        // The previous parent's child list is left as it was, so reparenting leaves the node
        // listed under both parents.
        this.parent = parent == null ? NULL : parent;
        if (!isNULL(parent)) {
            parent.children.add(this);
        }
    }

    public int getChildSize() {
        return children.size();
    }

    public Node getChild(int index) {
        return children.get(index);
    }

    @Override
    public String toString() {
        return "Node[" + value + ", row:" + row + "]";
    }
}
