package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 自定义注册方式
 */
public interface CustomRegProvider extends Immutable {
}
