/*
 * Declares an extension point that supplies the register used to register work RPC methods.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.workspace.pool.WorkRPCRegister;

public interface WorkRPCProvider extends Mutable {

    String XML_TAG = "WorkRPCProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 获取注册方法的register
     */
    WorkRPCRegister getRegister();
}
