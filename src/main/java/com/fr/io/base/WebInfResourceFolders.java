package com.fr.io.base;

import com.fr.config.DefaultConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * web-inf 文件夹下应用程序资源的白名单列表
 */
@Deprecated
public class WebInfResourceFolders extends DefaultConfiguration {

    /**
     * 获取web-inf文件夹下应用程序资源的白名单列表
     *
     * @return List<String>
     */
    public static List<String> get() {
        // Returns a fresh copy each time, so changing the list does not change the registrations.
        List<String> list = new ArrayList();
        Collections.addAll(list, ResourcePaths.getResourcePaths());
        return list;
    }

    /**
     * 添加应用程序资源白名单，以下代码表示 service/styles 和 service/labs 文件夹下程序资源允许访问
     * add("service/styles");
     * add("service/labs");
     *
     * @param path 文件夹相对web-inf名称
     */
    public static void add(String path) {
        // Registers the folder without caching; an invalid path throws IllegalArgumentException.
        ResourcePaths.register(path);
    }

    /**
     * 删除应用程序资源白名单
     *
     * @param path 文件夹相对web-inf名称
     */
    public static void remove(String path) {
        ResourcePaths.unregister(path);
    }
}
