/*
 * Holds the script and style path arrays that AtomBuilder produces, created through the static
 * factory. The arrays are stored as given and the getters return those same arrays, so changes a
 * caller makes to them show through. toString lists the file paths.
 */
package com.fr.web.struct;

import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * 路径集合，里面封装了所有的路径
 *
 */
public class PathGroup {

    private ScriptPath[] scriptPathGroup;

    private StylePath[] stylePathGroup;

    /**
     * create PathGroup
     *
     * @param scriptPathGroup ScriptPath[]
     * @param stylePathGroup  StylePath[]
     * @return PathGroup
     */
    public static PathGroup build(ScriptPath[] scriptPathGroup, StylePath[] stylePathGroup) {
        return new PathGroup(scriptPathGroup, stylePathGroup);
    }

    private PathGroup(ScriptPath[] scriptPathGroup, StylePath[] stylePathGroup) {

        this.scriptPathGroup = scriptPathGroup;
        this.stylePathGroup = stylePathGroup;
    }

    public ScriptPath[] toScriptPathGroup() {
        return this.scriptPathGroup;
    }

    public StylePath[] toStylePathGroup() {
        return this.stylePathGroup;
    }

    @Override
    public String toString() {
        // The output has the form script={a.js,b.js}style={c.css}, with no separator between the
        // two groups; an empty array gives script={}.
        StringBuilder builder = new StringBuilder();
        builder.append("script={");
        this.append(builder, scriptPathGroup);
        builder.append("}");
        builder.append("style={");
        this.append(builder, stylePathGroup);
        builder.append("}");

        return builder.toString();
    }


    private void append(StringBuilder builder, Path[] paths) {
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            // Every element except the last is followed by a comma.
            if (i < length - 1) {
                builder.append(paths[i].toFilePath()).append(",");
            } else {
                builder.append(paths[i].toFilePath());
            }
        }
    }
}
