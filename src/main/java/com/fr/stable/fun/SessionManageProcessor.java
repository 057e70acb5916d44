package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 会话管理的处理
 */
public interface SessionManageProcessor extends Immutable {
}
