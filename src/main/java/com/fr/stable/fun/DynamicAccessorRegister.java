/*
 * Plugin point that supplies the DynamicAccessor hooks it contributes.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 注册拦截方法list
 */
public interface DynamicAccessorRegister extends Mutable {
    String MARK_STRING = "DynamicAccessorRegister";

    int CURRENT_LEVEL = 1;

    DynamicAccessor[] register();
}
