package com.fr.stable.bridge.container;

/**
 * 静态资源容器。
 */
public interface ResourceContainer {
    /**
     * 将资源进行注册。相同类别的资源会进行合并。
     *
     * @param key              key值。
     * @param resourceRegister 静态资源注册器。
     */
    public void register(Object key, ResourceRegister resourceRegister);

    /**
     * Drops the registers recorded under the key; the resources may remain visible until refresh.
     */
    public void removeRegisters(Object key);

    /**
     * 根据类别找到资源文件路径。
     *
     * @param cate 类别
     * @return 资源文件
     */
    public String[] getResourceByCategory(String cate);

    /**
     * Rebuilds the category cache from the registers still held and notifies listeners.
     */
    public void refresh();
}
