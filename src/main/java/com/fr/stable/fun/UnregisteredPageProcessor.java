package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 未注册时的页面处理
 */
public interface UnregisteredPageProcessor extends Immutable {
}
