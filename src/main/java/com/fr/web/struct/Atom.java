package com.fr.web.struct;

import com.fr.common.annotations.Open;
import com.fr.web.struct.browser.RequestClient;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * 构件，一个构件有文件与内容组成，文件包括脚本与样式（依赖哪些也会在里面配置)
 *
 */
@Open
public interface Atom {

    /**
     * 构建实际的脚本
     *
     * @return 脚本路径，里面包括文件与内容
     */
    @Deprecated
    public ScriptPath script();

    /**
     * 构建实际的样式
     *
     * @return 样式路径，里面包括文件与内容
     */
    @Deprecated
    public StylePath style();

    /**
     * 构建脚本
     *
     * @param rc  请求信息
     * @return 脚本路径，里面包括文件与内容
     */
    public ScriptPath script(RequestClient rc);

    /**
     * 构建实际的样式
     *
     * @param rc  请求信息
     * @return 样式路径，里面包括文件与内容
     */
    public StylePath style(RequestClient rc);

    /**
     * 判断构件是否有效
     *
     * @return 构件是否有效
     */
    public Filter filter();


}
