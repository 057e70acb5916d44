/*
 * Collects JSON objects into arrays grouped by widget id. The arrays live in a static map shared
 * by every instance, so constructing any new visitor clears everything that earlier visitors
 * gathered.
 */
package com.fr.stable.core;

import com.fr.common.annotations.Open;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

@Open
public class NodeVisitor{

	private static Map<String, JSONArray> maps = new HashMap<String, JSONArray>();

	public NodeVisitor(){
		maps.clear();
	}

	public void visit(String widgetId, JSONObject json) {
        JSONArray jsonArray = maps.get(widgetId);
        if (jsonArray != null) {
            jsonArray.put(json);
        } else {
            jsonArray = new JSONArray();
            jsonArray.put(json);
            maps.put(widgetId, jsonArray);
        }
    }

	public JSONArray findsToJSONArray(String widgetId) {
		JSONArray jsonArray = maps.get(widgetId);
		// An unknown id gets a new empty array that is not stored, so appending to it never
		// reaches the map; a known id returns the stored array itself.
		return jsonArray == null ? new JSONArray() : jsonArray;
	}
}
