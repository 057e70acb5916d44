/*
 * Adds background-size 100% 100% to the parent's cell CSS so the cell-sized image stretches to
 * fill the element; this is added even when the parent returns an empty object.
 */
package com.fr.base.background;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * 拉伸填充的背景：输出css时将背景图拉伸铺满整个区域
 *
 */
public abstract class FillingBackground extends AbstractBackground {
    public JSONObject createJSONConfig(Repository repository, int cellWidth, int cellHeight) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cellWidth, cellHeight);
            jo.put("background-size", "100% 100%");
        return jo;
    }
}
