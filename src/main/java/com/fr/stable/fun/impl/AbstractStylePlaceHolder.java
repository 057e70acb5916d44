/*
 * Base for StylePlaceHolder providers. placeHolderContent joins the toTag output of each LinkTag
 * from holderLinks, in order and with no separators.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.StylePlaceHolder;
import com.fr.stable.fun.mark.API;

/**
 * 继承该类，并在其中返回相应的holder css。通常，若是平台css代码则传入platform；前端(fine engine css)则传入engine。
 *
 */
@API(level = 1)
public abstract class AbstractStylePlaceHolder extends AbstractProvider implements StylePlaceHolder {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String placeHolderContent() {
        StringBuilder sb = new StringBuilder();
        LinkTag[] linkTags = holderLinks();
        // A null array yields an empty string rather than an exception.
        if (linkTags != null) {
            for (LinkTag link : linkTags) {
                sb.append(link.toTag());
            }
        }
        return sb.toString();
    }
}
