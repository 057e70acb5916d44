/*
 * Base for layers built on top of another layer. The constructor requires that layer to be
 * non-null, and getRelyLayer returns it.
 */
package com.fr.io.base.layer;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.context.ResourceModuleContext;
import com.fr.stable.StringUtils;

/**
 * 依赖其他组件层的组件层
 *
 * @param <R> 依赖层
 * @param <T> 本层
 */
public abstract class RelyComponentLayer<R extends ComponentLayer<?>, T> implements ComponentLayer<T> {

    private final R relyLayer;

    public RelyComponentLayer(R relyLayer) {
        if (relyLayer == null) {
            throw new IllegalArgumentException("[Resource] Coupling layer can not be null.");
        }
        this.relyLayer = relyLayer;
    }

    public final R getRelyLayer() {
        return relyLayer;
    }

    public void passive(String path) throws RepositoryException {
        // Paths that StringUtils.isNotEmpty rejects are ignored; otherwise the manager discards
        // the path before the installer uninstalls it.
        if (StringUtils.isNotEmpty(path)) {
            ResourceModuleContext.getManager().discard(path);
            ResourceModuleContext.getInstaller().uninstall(path);
        }
    }
}
