/*
 * Builds HTML tags for report output: background CSS applied to a tag, and sized img tags whose
 * image address comes from the Repository. writeBackground turns a Background into a map of CSS
 * properties through generateBackgroundStyle and copies each one onto the tag. The image-tag
 * methods share createNormalImageTag, which sets pixel width and height, no border, and a src that
 * the Repository hands out for the image. Callers can choose whether to add an IE script hook,
 * which is used when the browser needs VML handling, or to take the src from an attachment id
 * stored in a parent tag's cv attribute.
 */
package com.fr.web;

import com.fr.base.background.BackgroundUtils;
import com.fr.general.Background;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.html.Tag;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Image;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseHTMLWriterUtils {

    private BaseHTMLWriterUtils() {

    }


    public static JSONObject jsonBackground(Background background, Repository r){
        return BackgroundUtils.jsonBackground(background, r);
    }

    /**
     *
     * @param t 要写入样式的标签
     * @param background 背景
     * @param size 背景尺寸
     * @param isAutosize 是否自适应大小
     * @param r 仓库
     */
    @Deprecated
    public static void writeBackground(Tag t, Background background, Dimension size, boolean isAutosize, Repository r) {
        Map<String, String> styles = new HashMap<String, String>();
        // The Dimension's double width and height are cast to int, so fractional pixels are
        // dropped; for example, 120.7 becomes 120.
        generateBackgroundStyle(styles, background, r, (int) size.getWidth(), (int) size.getHeight(), isAutosize);
        for (Map.Entry<String, String> e : styles.entrySet()) {
            t.css(e.getKey(), e.getValue());
        }
    }

    @Deprecated // 使用BackgroundUtils.jsonBackground(...)
    private static void generateBackgroundStyle(Map<String, String> styles, Background background, Repository r, int width, int height, boolean isAutosize) {
        if (background == null) {
            return;
        }
        JSONObject js = background.createJSONConfig(r, width, height);
        // When the background is not auto-sized, it is stretched to fill the box. These two
        // entries are written after createJSONConfig, so they replace any repeat or size values
        // the background supplied.
        if (!isAutosize) { // 不是自适应大小就是铺满
            js.put("background-repeat", "no-repeat");
            js.put("background-size", "100% 100%");
        }
        // Each JSON key is turned into a string and its value is read with optString, so every
        // style reaches the map as a string pair. Later keys overwrite earlier ones with the same
        // name.
        Iterator it = js.keys();
        while (it.hasNext()) {
            String key = GeneralUtils.objectToString(it.next());
            styles.put(key, js.optString(key));
        }
    }

    /**
     * 检测是否IE6，IE7
     */
    public static Tag createImageTag4RepoWithCheckVml(Image img, Dimension size, Repository r) {
        Tag t = createNormalImageTag(img, size, r);
        // The onload hook is added only when the repository's browser reports shouldConsiderVML.
        // In Browser, that means IE with a version below 7.0.
        if (r.getBrowser().shouldConsiderVML()) {
            t.attr("onload", "FR.correctPNG(this)");
        }
        return t;
    }

    /**
     * 父标签的cv属性中带有attach_id时，使用附件图片地址
     */
    public static Tag createImageTagFromParentTag4RepoWithCheckVml(Image img, Dimension size, Repository r, Tag tag) {
        if (tag == null) {
            return createImageTag4RepoWithCheckVml(img, size, r);
        } else {
            // Both a missing cv attribute and one that is not valid JSON become an empty object.
            // With no attach_id, the method then falls through to the normal image tag and does
            // not throw.
            String imageInfo = tag.getAttr("cv");
            JSONObject cvJson = null;
            try {
                if (imageInfo != null) {
                    cvJson = new JSONObject(imageInfo);
                } else {
                    cvJson = JSONObject.create();
                }
            } catch (Exception e) {
                cvJson = JSONObject.create();
            }
            if (cvJson.opt("attach_id") != null) {
                ExtraClassManagerProvider pluginContext = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
                // The plugin transformer is optional. If either the plugin agent or the registered
                // ServletURLTransformer is absent, the plain servlet URL is used unchanged.
                ServletURLTransformer support = null;
                if (pluginContext != null) {
                    support = (ServletURLTransformer) pluginContext.getSingle("ServletURLTransformer");
                }
                String servletURL = r.getServletURL();
                if (support != null) {
                    servletURL = support.prefixForImage(servletURL, "image");
                }
                // The src is the servlet URL followed by the attachment query. For example, a
                // servlet URL of /app with attach_id 42 gives
                // /app?op=fr_attach&cmd=ah_image&id=42. The img argument is not used on this path.
                return new Tag("img").css("width", (size.width) + "px").css("height", (size.height) + "px").css("border", "0").attr("src", servletURL + "?op=fr_attach&cmd=ah_image&id=" + cvJson.opt("attach_id"));
            } else {
                return createImageTag4RepoWithCheckVml(img, size, r);
            }
        }
    }

    /**
     * 不检测是否IE6，IE7
     */
    public static Tag createImageTag4RepoWithoutCheckVml(Image img, Dimension size, Repository r) {
        return createNormalImageTag(img, size, r);
    }

    /**
     * 不检测是否IE6，IE7，给定一个空白图片
     */
    public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension size, Repository r) {
        return createNormalImageTag(null, size, r);
    }


    private static Tag createNormalImageTag(Image img, Dimension size, Repository r) {
        // A null image is still passed to checkoutObject under the image type. What src that
        // produces depends on the Repository.
        return new Tag("img").css("width", (size.width) + "px").css("height", (size.height) + "px").css("border", "0").attr("src", img == null ? r.checkoutObject(null, "image") : r.checkoutObject(img, "image"));
    }
}
