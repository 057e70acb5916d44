/*
 * Hook that turns a rendered background image into the URL written into cell CSS; it is looked up
 * by XML_TAG.
 */
package com.fr.base.background;

import com.fr.stable.web.Repository;

public interface BackgroundImageDisplayModeProcessor {
    public static final String XML_TAG = "BackgroundImageDisplayModeProcessor";
    public String changeDisplayMode(Repository repository, Object textImage, String imageType);
}
