/*
 * Plugin folder that gives its XML as a stream and stores its active flag.
 */
package com.fr.plugin.basic;

import java.io.InputStream;

/**
 * 插件文件夹，里面可能有class、plugin.xml、lib等文件
 */
public interface PluginFolder extends ClassPathHolder {

    public InputStream getXmlAsStream();

    public void writeActive(boolean active);

}
