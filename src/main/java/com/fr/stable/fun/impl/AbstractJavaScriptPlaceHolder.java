/*
 * Base for JavaScriptPlaceHolder providers. A subclass returns ScriptTag objects from
 * holderScripts, and placeHolderContent joins each tag's toTag output into one string. Without an
 * override the tag array is empty, so the content is an empty string.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.mark.API;

/**
 * 继承该类，并在其中返回相应的holder js。通常，若是平台js代码则传入platform；前端(fine engine js)则传入engine。
 *
 */
@API(level = 2)
public abstract class AbstractJavaScriptPlaceHolder extends AbstractProvider implements JavaScriptPlaceHolder {

    @Override
    public int currentAPILevel() {
        return 2;
    }

    /**
     * 提供类全路径名作为标识
     *
     * @return 类全路径名
     */
    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    @Override
    public String placeHolderContent() {
        // Tags are appended in array order with no separator, and a null array gives the same
        // empty string as an empty one.
        StringBuilder sb = new StringBuilder();
        ScriptTag[] scriptTags = holderScripts();
        if (scriptTags != null) {
            for (ScriptTag script : scriptTags) {
                // For example, tags A and B produce A.toTag() followed directly by B.toTag().
                sb.append(script.toTag());
            }
        }
        return sb.toString();
    }

    /**
     * 返回相应的holder js。通常，若是平台js代码则传入platform；前端(fine engine js)则传入engine。
     *
     * @return js代码
     */
    @Override
    public ScriptTag[] holderScripts() {
        // The default is an empty array, not null.
        return new ScriptTag[0];
    }
}
