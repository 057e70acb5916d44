package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 系统命令行的编码
 */
public interface SystemEncodeProcessor extends Immutable {

    /**
     * 命令行输出的编码
     *
     * @return 编码
     */
    String getCommandLineEncode();
}
