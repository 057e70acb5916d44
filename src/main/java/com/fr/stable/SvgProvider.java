package com.fr.stable;

/**
 * 要写入工作目录的svg图片
 */
public interface SvgProvider {

    /**
     * 图片文件相对工作目录的路径
     *
     * @return 路径
     */
    String getFilePath();

    /**
     * svg图片的文本内容
     *
     * @return 内容
     */
    String getContent();
}
