package com.fr.stable.fun.impl;

import com.fr.stable.fun.MobileJSONProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 该处理器用来控制可以sencha移动端报表是否生成提交按钮JSON数据, 默认不生成, 即真正提交时由FR端生成.
 * <p/>
 * 如果返回true, 即在sencha端生成.
 *
 */
@API(level = 1)
public abstract class AbstractMobileJSONProcessor implements MobileJSONProcessor {


    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * 是否在sencha端生成提交按钮json数据.
     *
     * @return true 表示在sencha端生成, false表示提交时仍然由FR端生成.
     */
    @Override
    public boolean shouldCreateSubmitBtnJSON() {
        // False by default, so the submit-button JSON is built on the FR side rather than in
        // sencha.
        return false;
    }
}
