package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 图形绘制的处理
 */
public interface GraphDrawProcessor extends Immutable {
}
