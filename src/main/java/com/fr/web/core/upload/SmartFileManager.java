/*
 * Caches SmartFile objects by key in one static concurrent map shared by every caller of the
 * singleton. A servlet listener registered when the class loads clears the map when the servlet
 * stops, so cached entries are dropped with the servlet context.
 */
package com.fr.web.core.upload;

import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartFileManager {
    private static SmartFileManager manager;

    private static Map<String, SmartFile> fileMap = new ConcurrentHashMap<String, SmartFile>();

    /**
     * 销毁
     */
    static {
        ServletContext.addServletContextListener(new ServletContextAdapter() {

            @Override
            public void onServletStop() {
                fileMap.clear();
            }

        });
    }

    /**
     * 获得实例
     *
     * @return 单例
     */
    public static synchronized SmartFileManager getInstance() {
        // Lazy creation is guarded by the synchronized method, so concurrent first calls still
        // share one instance.
        if (manager == null) {
            manager = new SmartFileManager();
        }

        return manager;
    }


    /**
     * 缓存文件
     *
     * @param key   标识
     * @param file  文件
     */
    public void cacheFile(String key, SmartFile file) {
        // Null files are silently skipped; a null key still makes ConcurrentHashMap throw.
        if (file == null) {
            return;
        }
        fileMap.put(key, file);
    }


    /**
     * 获得缓存的文件
     * @param key   标识
     * @return 缓存的文件
     */
    public SmartFile getSmartFile(String key) {
        return fileMap.get(key);
    }

    /**
     * 移除文件
     *
     * @param key 标识
     */
    public void removeFile(String key) {
        fileMap.remove(key);
    }

    /**
     * 清空文件
     */
    public void clearAll() {
        fileMap.clear();
    }

}
