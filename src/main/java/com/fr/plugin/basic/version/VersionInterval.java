package com.fr.plugin.basic.version;

/**
 * 版本范围
 */
public interface VersionInterval {

    /**
     * 是否在版本范围内
     *
     * @param version 版本
     * @return 是否在范围内
     */
    public boolean contain(Version version);

    /**
     * 是否在版本范围内
     *
     * @param versionString 版本号
     * @return 是否在范围内
     */
    public boolean contain(String versionString);

}
