package com.fr.base.background;

/**
 * 图片背景: 存储中名为 ImageBackground 或 ImageFileBackground 的背景读回为此类
 * (见 BaseXMLUtils 的类名解析), 读写和绘制同 ImageBackground, 写出的名字仍是 ImageBackground.
 */
public class ImageFileBackground extends ImageBackground {

    private static final long serialVersionUID = 7419574829306421587L;

    /**
     * Has no state of its own; everything is inherited from ImageBackground.
     */
    public ImageFileBackground() {
    }
}
