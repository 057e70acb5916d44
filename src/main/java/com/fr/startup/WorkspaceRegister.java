/*
 * Module activator whose only work happens in prepare, where it registers local implementations of
 * the workspace RPC services; start and stop do nothing.
 */
package com.fr.startup;

import com.fr.base.operator.common.CommonOperator;
import com.fr.data.operator.DataOperator;
import com.fr.data.operator.DataOperatorProvider;
import com.fr.env.operator.CommonOperatorImpl;
import com.fr.file.filetree.FileNodes;
import com.fr.file.filetree.LocalFileNodes;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.workspace.base.WorkspaceKey;
import com.fr.workspace.pool.WorkRPCRegister;
import com.fr.workspace.pool.WorkRPCType;

/**
 * 与工作空间注册相关的激活器
 */
public class WorkspaceRegister extends Activator implements Prepare {

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * 注册工作空间的 RPC 实现类
     */
    @Override
    public void prepare() {
        // Adds three wrapped entries under WorkspaceKey.RPC: local file nodes tagged with the
        // Local RPC type, plus the common and data operators keyed by their interfaces.
        addMutable(
                WorkspaceKey.RPC,
                WorkRPCRegister.wrap(WorkRPCType.Local, FileNodes.class, new LocalFileNodes()),
                WorkRPCRegister.wrap(CommonOperator.class, new CommonOperatorImpl()),
                WorkRPCRegister.wrap(DataOperatorProvider.class, new DataOperator())
        );
    }
}
