package com.fr.plugin.basic;

import java.io.Serializable;
import java.net.URL;
import java.util.List;

/**
 * 持有插件所需的classPath
 */
public interface ClassPathHolder extends Serializable {

    /**
     * 获得classPath
     *
     * @return 所有此插件需要的jar路径
     */
    public List<URL> getClassPaths();
}
