/*
 * Keeps IOFileAttrMark entries in a map keyed by string. It reads a numeric attribute value and a
 * show flag out of such a map, sets both, and writes its settings into a JSON object.
 */
package com.fr.stable.fun;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.SpecialLevel;
import com.fr.stable.fun.mark.Mutable;

import java.util.Map;

/**
 * 存储IOFileAttrMark的Map
 */
public interface ExtraAttrMapProvider extends Mutable {

    /**
     * Tag name comes from the SpecialLevel enum, not from a string literal.
     */
    public static final String XML_TAG = SpecialLevel.ExtraAttrMapProvider.getTagName();

    public final static int CURRENT_LEVEL = 1;

    public void createJSONConfig(JSONObject jo) throws JSONException;

    public void setAttrValue(double value);

    public double getAttrValue(Map<String, IOFileAttrMark> attrMarks);

    public void setShowExtraAttr(boolean value);

    public boolean isShowExtraAttr(Map<String, IOFileAttrMark> attrMarks);

}
