package com.fr.plugin.view;

/**
 * 插件信息与插件校验时信息的最小集合
 */
public interface PluginView {

    String getID();

    String getName();

    /**
     * Version text in v.r.i form.
     */
    String getVersion();//v.r.i

    /**
     * 规定:env-version是没有版本修订号的最低版本
     *
     * @return 由于某些插件的要求过于不统一,获取环境版本的方法
     */
    String getEnvVersion();

    /**
     * @return 打包时间 用于jar包是否替换
     */
    String getRequiredJarTime();

    String getMd5Key();

    /**
     * @return 定价 单位:￥ 不包含单位
     */
    String getPrice();

    String getVendor();

    String getDescription();

    String getChangeNotes();

    String getMainPackage();

    boolean isActive();

    boolean isHidden();

    //is low
    boolean needCompat();

    //can serve
    boolean supportCurrentFRVersion();
}
