package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 插件提供的额外css文件
 */
public interface CssFileHandler extends Mutable {

    /**
     * css文件的路径
     *
     * @return 路径
     */
    String[] pathsForFiles();
}
