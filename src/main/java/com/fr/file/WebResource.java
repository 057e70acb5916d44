package com.fr.file;

/**
 * 使设备等资源具备网络URL定位的能力
 */
public interface WebResource {

    /**
     * 设置网络URL
     *
     * @param url 网络URL
     */
    void setUrl(String url);

    /**
     * 获得网络URL
     *
     * @return 网络URL
     */
    String getUrl();
}
