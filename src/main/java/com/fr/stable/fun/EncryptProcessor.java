package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 加密处理
 */
public interface EncryptProcessor extends Immutable {
}
