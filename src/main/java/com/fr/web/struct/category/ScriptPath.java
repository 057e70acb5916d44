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

    public static ScriptPath build(String path) {
        return new ScriptPath(path);
    }

    public static ScriptPath build(String path, FileType fileType) {
        return new ScriptPath(path, fileType, ParserType.PLAIN);
    }

    public static ScriptPath build(String path, ParserType parserType) {
        return new ScriptPath(path, FileType.PLAIN, parserType);
    }

    public static ScriptPath build(String path, FileType fileType, ParserType parserType) {
        return new ScriptPath(path, fileType, parserType);
    }

    private ScriptPath() {
        super();
    }

    private ScriptPath(String path) {
        super(path);
    }

    private ScriptPath(String path, FileType fileType, ParserType parserType) {
        super(path, fileType, parserType);
    }

    @Override
    public String toHtmlTag() {
        if (StringUtils.isEmpty(path)) {
            return StringUtils.EMPTY;
        }
        return "<script type=\"text/javascript\" src=\"" + PathHelper.toURL(path, fileType, parserType) + "\"></script>";
    }
}
