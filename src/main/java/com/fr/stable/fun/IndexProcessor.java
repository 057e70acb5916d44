/*
 * Builds template index data from a wrapped object and a slice number, returning it wrapped.
 */
package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Immutable;

/**
 * 模版索引信息建立
 */
public interface IndexProcessor extends Immutable {
	public final static String XML_TAG = "IndexProcessor";
	public final static int CURRENT_LEVEL = 1;
	public ObjectHolder createIndex(ObjectHolder holder, int sliceNumber);
}
