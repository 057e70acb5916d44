package com.fr.stable;

/**
 * 按路径(后缀)匹配的对象
 */
public interface SuffixMatcher {

    /**
     * 是否匹配这个路径
     *
     * @param path 路径, 如 "/demo.cpt"
     * @return 匹配返回true
     */
    boolean match(String path);
}
