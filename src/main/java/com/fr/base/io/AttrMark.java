package com.fr.base.io;

import com.fr.stable.fun.IOFileAttrMark;

import java.util.Iterator;

/**
 * AttrMark.
 */
public interface AttrMark {

    /**
     * 添加附加属性
     *
     * @param attrMark 那个附加属性哇
     */
    void addAttrMark(IOFileAttrMark attrMark);


    /**
     * 根据 类别 获取附加属性.
     *
     * @param markName 类别
     *
     * @return 附加属性温
     */
    <T extends IOFileAttrMark> T getAttrMark(String markName);


    /**
     * 返回所有附加属性的附加属性名，有点绕.
     * <br>
     * 总之可以用来遍历附加属性的
     *
     * @return 这个迭代器之力
     */
    Iterator<String> getAllMarkName();
}
