/*
 * Resolves a Weblet from either an HTTP request or an embedded id by asking each registered
 * WebletCreator in turn, in the order they were registered, and returning the first non-null
 * result. Creators must be registered through registerWebletCreator before any lookup can find
 * them, and they share one static list. Both lookups return null when no creator produces a
 * Weblet.
 */
package com.fr.web.factory;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebletFactory {

    /**
     * Shared by every caller; list order is priority order, so an earlier registered creator wins
     * over a later one that would also match.
     */
    private static List<WebletCreator> webletCreatorList = PluginSandboxCollections.newSandboxList();

    private WebletFactory() {

    }

    public static void registerWebletCreator(WebletCreator webletCreator) {
        // contains uses equals, so registering the same creator twice keeps a single entry and
        // leaves its original position unchanged.
        if (webletCreatorList.contains(webletCreator)) {
            return;
        }
        webletCreatorList.add(webletCreator);
    }

    public static Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        for (WebletCreator webletCreator : webletCreatorList) {
            // Each creator is tested against the path it extracts from the request itself; a
            // creator that matches but returns null lets the search continue to the next one.
            if (webletCreator.match(webletCreator.queryPath(req).getPath())) {
                Weblet weblet = webletCreator.createWebletByRequest(req, res);
                if (weblet != null) {
                    return weblet;
                }
            }
        }
        return null;
    }

    public static Weblet createEmbeddedWeblet(String uuid) {
        // Supplies a fresh empty map so creators always receive a non-null parameter map.
        return createEmbeddedWeblet(uuid, new HashMap<String, Object>());
    }

    public static Weblet createEmbeddedWeblet(String uuid, Map<String, Object> parameterMap) {
        Weblet weblet = null;
        try {
            int size = webletCreatorList.size();
            for (int i = 0; i < size; i++) {
                WebletCreator creator = webletCreatorList.get(i);
                weblet = creator.createEmbeddedWeblet(uuid, parameterMap);
                if (weblet != null) {
                    return weblet;
                }
            }
        } catch (Exception e) {
            // An exception from any creator ends the whole search, including creators not yet
            // tried, and only the message is logged, not the stack trace.
            FineLoggerFactory.getLogger().error(WebletFactory.class.getName() + ":" + e.getMessage());
        }
        // Reached only when no creator returned a Weblet or one threw, so the value here is always
        // null.
        return weblet;
    }
}
