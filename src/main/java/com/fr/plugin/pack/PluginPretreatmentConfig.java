/*
 * Holds the directory plugins are prepared from and whether they are encrypted; invalid() lets
 * callers reject the setting before use.
 */
package com.fr.plugin.pack;

import com.fr.stable.StringUtils;

import java.io.File;

/**
 * 插件预处理的设置: 插件所在的目录, 以及是否加密
 */
public class PluginPretreatmentConfig {

    private String baseDir;

    /**
     * Off unless setEncrypt(true) is called.
     */
    private boolean encrypt = false;

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * 没有指定目录, 或目录不存在时无效
     */
    public boolean invalid() {
        // A null or empty path, a path that does not exist or a path naming a plain file all make
        // the setting invalid; the file system is read on each call, so the answer can change
        // between calls.
        return StringUtils.isEmpty(baseDir) || !new File(baseDir).isDirectory();
    }
}
