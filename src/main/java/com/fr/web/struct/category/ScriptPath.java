/*
 * Renders a script path as a script tag whose src comes from PathHelper. It uses the path, file
 * type and parser type inherited from Path, and gives no markup at all for an empty path.
 */
package com.fr.web.struct.category;

import com.fr.stable.StringUtils;
import com.fr.web.struct.Path;

/**
 * 脚本路径
 */
public class ScriptPath extends Path {

    /**
     * 没有脚本
     */
    public static final ScriptPath EMPTY = new ScriptPath();

    private ScriptPath() {
        super();
    }

    @Override
    public String toHtmlTag() {
        if (StringUtils.isEmpty(path)) {
            return StringUtils.EMPTY;
        }
        return "<script type=\"text/javascript\" src=\"" + PathHelper.toURL(path, fileType, parserType) + "\"></script>";
    }
}
