package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 图片布局的描述
 */
public interface ImageLayoutDescriptionProcessor extends Immutable {

    /**
     * 自定义的布局描述, 为空时用默认描述
     *
     * @param layout 布局
     * @return 描述
     */
    String getCustomLayoutDescription(int layout);
}
