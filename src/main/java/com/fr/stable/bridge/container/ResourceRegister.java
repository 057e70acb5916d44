package com.fr.stable.bridge.container;

/**
 * 静态资源注册器。
 */
public abstract class ResourceRegister {

    private final String category;

    /**
     * 构造函数。
     *
     * @param category 文件的类别。
     */
    protected ResourceRegister(String category) {
        this.category = category;
    }

    /**
     * 获得类别。
     *
     * @return 资源类别。
     */
    String category() {
        return category;
    }

    /**
     * 获得文件的路径信息。
     *
     * @return 返回文件名称信息。
     */
    public abstract String[] filePaths();
}
