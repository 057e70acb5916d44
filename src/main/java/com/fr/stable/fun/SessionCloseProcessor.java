package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 会话关闭的处理
 */
public interface SessionCloseProcessor extends Immutable {
}
