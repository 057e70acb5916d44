/*
 * Custom attribute attached to a file node, written to XML under xmlTag and to a JSON config;
 * clone returns IOFileAttrMark, so copies need no cast.
 */
package com.fr.stable.fun;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.xml.XMLable;

/**
 * 定制的节点属性
 */
public interface IOFileAttrMark extends Mutable, XMLable {
	public static final String MARK_STRING = "IOFileAttrMark";

	public final static int CURRENT_LEVEL = 1;

	public String xmlTag();

	public JSONObject createJSONConfig() throws JSONException;

	@Override
	public IOFileAttrMark clone();
}
