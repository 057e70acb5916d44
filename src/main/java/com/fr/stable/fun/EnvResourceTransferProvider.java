package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 工作目录资源转换
 */
public interface EnvResourceTransferProvider extends Mutable {
}
