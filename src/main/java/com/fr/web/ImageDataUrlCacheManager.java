/*
 * A process-wide, three-level registry of image URLs: session id, then report index, then cell
 * Point, then URL. It is stored in a static ConcurrentHashMap behind a singleton. The put methods
 * never create missing levels, so callers must register the session map first, then the
 * report-index map, before URLs can be stored. A put whose parent level is missing is silently
 * dropped. The clear methods empty a level but leave its now-empty map in place under its key.
 */
package com.fr.web;

import java.awt.Point;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 将图片生成的url和对应的sheetIndex,sessionID关联起来
 * 图片生成的url和对应的唯一标识关联起来，通过唯一标识去找到html的url，
 * 方便后期对该页面的对应的数据库中的图片进行删除等操作
 * <p/>
 * sessionID ---- >> map-->{reportIndex---->> map-->{imageName--->>url}}
 */


public class ImageDataUrlCacheManager {

    //页面和reportIndex
    private static Map<String, Map<Integer, Map<Point, String>>> imageUrlMap = new ConcurrentHashMap<String, Map<Integer, Map<Point, String>>>();
    /**
     * The singleton adds no state of its own. All data lives in the static imageUrlMap, so every
     * instance would share it.
     */
    private static final ImageDataUrlCacheManager INSTANCE = new ImageDataUrlCacheManager();

    private ImageDataUrlCacheManager() {

    }

    public static ImageDataUrlCacheManager getInstance() {
        return INSTANCE;
    }

    public String getImageDataUrl(String sessionID, int reportIndex, Point p) {
        Map<Point, String> map = getSheetPointMap(sessionID, reportIndex);
        if (map != null) {
            return map.get(p);
        }
        return null;
    }

    /***
     * 获取sessionID和reportIndex对应的数据map
     * @param sessionID 报表执行对应的唯一sessionID
     * @param reportIndex 报表索引
     * @return 对应的map
     */
    @Deprecated //使用 getSheetPointMap
    public ConcurrentHashMap<Point, String> getSheetIndexMap(String sessionID, int reportIndex) {
        // The cast works only when the stored map is a ConcurrentHashMap; any other Map type
        // throws ClassCastException. A missing entry returns null.
        return (ConcurrentHashMap<Point, String>) getSheetPointMap(sessionID, reportIndex);
    }

    public Map<Point, String> getSheetPointMap(String sessionID, int reportIndex) {
        Map<Integer, Map<Point, String>> map = getSessionMap(sessionID);
        if (map != null) {
            return map.get(reportIndex);
        }
        return null;
    }

    public Map<Integer, Map<Point, String>> getSessionMap(String sessionID) {
        // A null session id returns null instead of being passed to the ConcurrentHashMap, which
        // rejects null keys.
        if (sessionID != null) {
            return imageUrlMap.get(sessionID);
        }
        return null;
    }

    @Deprecated
    public ConcurrentHashMap<Integer, Map<Point, String>> getSessionIDMap(String sessionID) {
        return (ConcurrentHashMap<Integer, Map<Point, String>>) getSessionMap(sessionID);
    }

    /**
     * The URL is stored only when both the session map and its report-index map already exist.
     * Otherwise the call does nothing.
     */
    public void putImageUrl2Map(String sessionID, int reportIndex, Point p, String url) {
        Map<Point, String> map = getSheetPointMap(sessionID, reportIndex);
        if (map != null) {
            map.put(p, url);
        }
    }

    public void putSheetIndex2Map(Map<Point, String> map, String sessionID, int reportIndex) {
        Map<Integer, Map<Point, String>> concurrentHashMap = getSessionMap(sessionID);
        if (concurrentHashMap != null) {
            concurrentHashMap.put(reportIndex, map);
        }
    }

    @Deprecated
    public void putSheetIndex2Map(ConcurrentHashMap<Point, String> map, String sessionID, int reportIndex) {
        putSheetIndex2Map((Map<Point, String>) map, sessionID, reportIndex);
    }

    public void putSessionID2Map(Map<Integer, Map<Point, String>> map, String sessionID) {
        // This replaces any existing map for the session. Because the outer map is a
        // ConcurrentHashMap, a null session id or a null map throws NullPointerException.
        imageUrlMap.put(sessionID, map);

    }

    @Deprecated
    public void putSessionID2Map(ConcurrentHashMap<Integer, Map<Point, String>> map, String sessionID) {
        putSessionID2Map((Map<Integer, Map<Point, String>>) map, sessionID);
    }

    /***
     * 清除对应索引的异步图片数据连接数据
     */
    public void clearImageUrlMapByReportIndex(String sessionID, int reportIndex) {
        Map<Point, String> concurrentHashMap = getSheetPointMap(sessionID, reportIndex);
        if (concurrentHashMap != null) {
            concurrentHashMap.clear();
        }
    }

    /**
     * 清除对应sessionID的异步图片数据连接数据
     *
     * @param sessionID 报表执行对应的唯一sessionID
     */
    public void clearImageUrlMapBySessionID(String sessionID) {
        Map<Integer, Map<Point, String>> concurrentHashMap = getSessionMap(sessionID);
        if (concurrentHashMap != null) {
            // Only the report-index entries are removed. The session key stays in imageUrlMap with
            // an empty map.
            concurrentHashMap.clear();
        }
    }
}
