/*
 * Renders a style path as a stylesheet link tag whose href comes from PathHelper. It uses the
 * path, file type and parser type inherited from Path, and gives no markup at all for an empty
 * path.
 */
package com.fr.web.struct.category;

import com.fr.stable.StringUtils;
import com.fr.web.struct.Path;

/**
 * 样式路径
 */
public class StylePath extends Path {

    /**
     * 没有样式
     */
    public static final StylePath EMPTY = new StylePath();

    private StylePath() {
        super();
    }

    @Override
    public String toHtmlTag() {
        if (StringUtils.isEmpty(path)) {
            return StringUtils.EMPTY;
        }
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + PathHelper.toURL(path, fileType, parserType) + "\"/>";
    }
}
