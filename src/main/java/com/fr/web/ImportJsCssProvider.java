package com.fr.web;

import com.fr.config.Configuration;

/**
 * 提供页面额外引入的js和css文件的配置(全局的报表Web属性即是一种)
 */
public abstract class ImportJsCssProvider extends Configuration {

    /**
     * 引入的css文件路径, 可以是网络地址或相对于应用的路径, 可以含公式
     *
     * @return css文件路径, 没有时为空数组
     */
    public abstract String[] getCSSImport();

    /**
     * 引入的js文件路径, 可以是网络地址或相对于应用的路径, 可以含公式
     *
     * @return js文件路径, 没有时为空数组
     */
    public abstract String[] getJSImport();
}
