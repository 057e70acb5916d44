/*
 * Bundles a performance-first flag with an array of per-level TreeNodeAttr settings for a tree
 * widget. Both are plain fields set through the constructor or setters. By default the flag is
 * false and the array is null.
 */
package com.fr.data.impl;

import java.io.Serializable;

/**
 * 树形数据的一些额外属性(有可能要添加更多属性), 另外有一个属性却指定了树形控件是否为非表现层优先.
 */
public class TreeNodeWrapper implements Serializable {
	private boolean isPerformanceFirst = false;
	/**
	 * The array is stored and returned as given, so the caller and this object share it.
	 */
	private TreeNodeAttr[] treeNodeAttrs;

	public TreeNodeWrapper() {

	}

	public TreeNodeWrapper(boolean isPerformanceFirst, TreeNodeAttr[] treeNodeAttrs) {
		this.isPerformanceFirst = isPerformanceFirst;
		this.treeNodeAttrs = treeNodeAttrs;
	}

	/**
	 * 树是否是非表现层优先的
	 * 
	 * @return 如果是则返回true 否则返回false
	 */
	public boolean isPerformanceFirst() {
		return isPerformanceFirst;
	}

	public void setPerformanceFirst(boolean isPerformanceFirst) {
		this.isPerformanceFirst = isPerformanceFirst;
	}

	/**
	 * 返回TreeNodeAttrs
	 * 
	 * @return treeNodeAttrs
	 */
	public TreeNodeAttr[] getTreeNodeAttrs() {
		return treeNodeAttrs;
	}

	public void setTreeNodeAttrs(TreeNodeAttr[] treeNodeAttrs) {
		this.treeNodeAttrs = treeNodeAttrs;
	}

}
