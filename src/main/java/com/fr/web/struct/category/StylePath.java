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

    public static StylePath build(String path) {
        return new StylePath(path);
    }

    public static StylePath build(String path, FileType fileType) {
        return new StylePath(path, fileType, ParserType.PLAIN);
    }

    public static StylePath build(String path, ParserType parserType) {
        return new StylePath(path, FileType.PLAIN, parserType);
    }

    public static StylePath build(String path, FileType fileType, ParserType parserType) {
        return new StylePath(path, fileType, parserType);
    }

    private StylePath() {
        super();
    }

    private StylePath(String path) {
        super(path);
    }

    private StylePath(String path, FileType fileType, ParserType parserType) {
        super(path, fileType, parserType);
    }

    @Override
    public String toHtmlTag() {
        if (StringUtils.isEmpty(path)) {
            return StringUtils.EMPTY;
        }
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + PathHelper.toURL(path, fileType, parserType) + "\"/>";
    }
}
