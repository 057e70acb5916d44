package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 读取旧文件时类名的包路径转换
 */
public interface TransferPackageProvider extends Mutable {

    /**
     * 是否转换该类名
     *
     * @param className 类名
     * @return 是否
     */
    boolean accept(String className);

    /**
     * 转换类名
     *
     * @param className 类名
     * @return 新类名
     */
    String transfer(String className);
}
