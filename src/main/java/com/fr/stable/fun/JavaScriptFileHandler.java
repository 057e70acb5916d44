package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 插件提供的额外js文件
 */
public interface JavaScriptFileHandler extends Mutable {

    /**
     * js文件的路径
     *
     * @return 路径
     */
    String[] pathsForFiles();

    /**
     * js文件的编码
     *
     * @return 编码
     */
    String encode();
}
