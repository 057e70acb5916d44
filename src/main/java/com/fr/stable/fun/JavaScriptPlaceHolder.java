package com.fr.stable.fun;

import com.fr.stable.fun.impl.ScriptTag;
import com.fr.stable.fun.mark.Mutable;

/**
 * 页面中js占位的内容
 */
public interface JavaScriptPlaceHolder extends Mutable {

    /**
     * 占位处的内容
     *
     * @return 内容
     */
    String placeHolderContent();

    /**
     * 占位处的脚本
     *
     * @return 脚本
     */
    ScriptTag[] holderScripts();
}
