package com.fr.stable.fun;

import com.fr.stable.fun.impl.LinkTag;
import com.fr.stable.fun.mark.Mutable;

/**
 * 页面中样式占位的内容
 */
public interface StylePlaceHolder extends Mutable {

    /**
     * 占位处的内容
     *
     * @return 内容
     */
    String placeHolderContent();

    /**
     * 占位处的样式链接
     *
     * @return 链接
     */
    LinkTag[] holderLinks();
}
