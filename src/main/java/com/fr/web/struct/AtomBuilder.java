/*
 * Collects the script and style paths an AssembleComponent needs and renders paths as HTML tags.
 * buildAssembleFilePath walks the component tree depth-first through find and fix, gathering into
 * insertion-ordered sets so each path appears once, at its first position. toHtmlTag then turns
 * the resulting paths into markup joined by segment.
 */
package com.fr.web.struct;

import com.fr.base.TemplateUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.web.struct.browser.RequestClient;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

import java.util.LinkedHashSet;

/**
 *  构建工具
 *
 */
public class AtomBuilder {

    /**
     * Appended after every rendered tag, including the last one.
     */
    private String segment = "\n";

    public static AtomBuilder create() {
        return new AtomBuilder();
    }

    private AtomBuilder() {
    }

    public AtomBuilder segment(String segment) {
        this.segment = segment;
        return this;
    }


    public PathGroup buildAssembleFilePath(RequestClient rc, AssembleComponent component) {
        LinkedHashSet<ScriptPath> scriptPaths = new LinkedHashSet<ScriptPath>();
        LinkedHashSet<StylePath> stylePaths = new LinkedHashSet<StylePath>();
        // The order is: referred atoms (recursively), then the component's own paths, then its
        // children. For example, if A refers B and B's script equals A's, that script appears
        // once, at B's place before A's own paths.
        find(rc, component, scriptPaths, stylePaths);
        return PathGroup.build(
                scriptPaths.toArray(new ScriptPath[0]),
                stylePaths.toArray(new StylePath[0])
        );
    }

    public PathGroup buildAssembleFilePath(AssembleComponent component) {
        // A null RequestClient is passed through to every atom's script and style calls.
        return this.buildAssembleFilePath(null, component);
    }

    /**
     * 收集所有的path，path是唯一的
     */
    private void find(RequestClient rc, AssembleComponent component, LinkedHashSet<ScriptPath> scriptPaths, LinkedHashSet<StylePath> stylePaths) {

        Atom[] refers = component.refer();

        if (null == refers) {
            // A null refer array is an error, while a null children array just means there are no
            // children.
            throw new RuntimeException("Illegal refer components!");
        }

        for (Atom refer : refers) {
            fix(rc, refer, scriptPaths, stylePaths);
        }

        ScriptPath path = component.script(rc);
        if (path != null) scriptPaths.add(path);

        StylePath style = component.style(rc);
        if (style != null) stylePaths.add(style);

        Atom[] children = component.children();
        if (null != children) {
            for (Atom child : children) {
                fix(rc, child, scriptPaths, stylePaths);
            }
        }
    }

    private void fix(RequestClient rc, Atom refer, LinkedHashSet<ScriptPath> scriptPaths, LinkedHashSet<StylePath> stylePaths) {
        // Nested assemble components recurse; plain atoms contribute their script and style
        // directly.
        if (refer instanceof AssembleComponent) {
            find(rc, (AssembleComponent) refer, scriptPaths, stylePaths);
        } else {
            scriptPaths.add(refer.script(rc));
            stylePaths.add(refer.style(rc));
        }
    }

    public String toHtmlTag(Path[] paths) {

        // Null or empty input gives an empty string.
        if (ArrayUtils.isEmpty(paths)) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();

            for (Path path : paths) {
                try {
                    builder.append(TemplateUtils.render(path.toHtmlTag()));
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }

                builder.append(segment);
            }

            return builder.toString();
        }
    }

}
