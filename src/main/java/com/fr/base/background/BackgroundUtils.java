/*
 * Null-safe wrapper around createJSONConfig(Repository). It returns JSONObject.EMPTY when the
 * background is null, and also when a JSONException is thrown, after logging that exception.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.web.Repository;

public class BackgroundUtils {
    public static JSONObject jsonBackground(Background background, Repository repo) {
       if (background == null) {
            return JSONObject.EMPTY;
        }
        try {
            return background.createJSONConfig(repo);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return JSONObject.EMPTY;
    }
}
