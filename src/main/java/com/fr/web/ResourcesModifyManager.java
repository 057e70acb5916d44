/*
 * Keeps one last-modified timestamp for embedded web resources. It is -1 until updateEmbTime
 * records the current time.
 */
package com.fr.web;

/*
 *          获取最后修改时间判断用的web资源的接口 
 */
public class ResourcesModifyManager {
    /**
     * The constructor is also public, so other instances can have separate timestamps.
     */
    private static ResourcesModifyManager instance = new ResourcesModifyManager();
    private long embModify;

    public static ResourcesModifyManager getInstance() {
        return instance;
    }

    public ResourcesModifyManager() {
        embModify = -1;
    }

    public void updateEmbTime() {
        embModify = System.currentTimeMillis();

    }

    /**
     * Ignores path. Every path gets the same timestamp.
     */
    public long getEmbLastModified(String path) {
        return embModify;
    }
}
