package com.fr.stable;

/**
 * 资源检查: 判断某个资源路径是否需要处理(如是否要加上前缀)
 */
public interface CheckOut {

    /**
     * 检查资源路径
     *
     * @param resourcePath 资源路径
     * @return 需要处理返回true
     */
    boolean check(String resourcePath);
}
