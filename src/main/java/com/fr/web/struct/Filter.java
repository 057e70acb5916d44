package com.fr.web.struct;

import com.fr.common.annotations.Open;

/**
 * 过滤器
 *
 */
@Open
public interface Filter {

    /**
     * 是否接受了,true：是; false: 否
     *
     * @return 接受置为true
     */
    public boolean accept();
}
