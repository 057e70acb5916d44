/*
 * Base for a script or style reference: a path string plus a file type and a parser type, both
 * PLAIN unless a constructor sets them. Subclasses decide the HTML tag. Equality and hash code use
 * only the path string, so two Paths with the same string but different types or subclasses count
 * as one in the sets AtomBuilder fills.
 */
package com.fr.web.struct;

import com.fr.stable.AssistUtils;
import com.fr.web.struct.category.FileType;
import com.fr.web.struct.category.ParserType;

/**
 * 路径，最前端的文档就是各种 Path，它由路径制定了前端脚本与样式外部文件或者内容。
 *
 */
public abstract class Path {

    /**
     * 路径指示的是文件在什么位置或则指示的是标签如何找到
     */
    protected String path;

    protected FileType fileType = FileType.PLAIN;

    protected ParserType parserType = ParserType.PLAIN;


    public Path() {

    }


    /**
     * @param path 路径
     */
    public Path(String path) {
        this.path = path;
    }

    public Path(String path, FileType fileType) {
        this.path = path;
        this.fileType = fileType;
    }

    public Path(String path, ParserType parserType) {
        this.path = path;
        this.parserType = parserType;
    }

    public Path(String path, FileType fileType, ParserType parserType) {
        this.path = path;
        this.fileType = fileType;
        this.parserType = parserType;
    }

    public abstract String toHtmlTag();

    public String toFilePath() {
        return this.path;
    }


    @Override
    public boolean equals(Object obj) {
        return obj instanceof Path && AssistUtils.equals(((Path) obj).path, path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
