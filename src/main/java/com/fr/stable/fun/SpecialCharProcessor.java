package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 特殊字符的处理
 */
public interface SpecialCharProcessor extends Immutable {
}
