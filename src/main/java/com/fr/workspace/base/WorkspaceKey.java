/*
 * Declares a module key under which a WorkRPCRegister is kept.
 */
package com.fr.workspace.base;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;
import com.fr.workspace.pool.WorkRPCRegister;

/**
 * 各种符号
 *
 */
public interface WorkspaceKey {

    StableKey<WorkRPCRegister<?>> RPC = new BaseStableKey<WorkRPCRegister<?>>();

}
