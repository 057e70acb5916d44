package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 图片解析的处理
 */
public interface ImageParserProcessor extends Immutable {
}
