package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 移动端JSON的处理
 */
public interface MobileJSONProcessor extends Immutable {

    /**
     * 是否生成提交按钮的JSON
     *
     * @return 是否
     */
    boolean shouldCreateSubmitBtnJSON();
}
