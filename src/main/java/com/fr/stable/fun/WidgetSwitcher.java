package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.web.Repository;

/**
 * 控件类型的转换
 */
public interface WidgetSwitcher extends Immutable {

    /**
     * 旧的控件类型转成新的
     *
     * @param oldMarkType 旧类型
     * @return 新类型
     */
    String toNewMarkType(String oldMarkType);

    /**
     * 旧的控件类型转成新的
     *
     * @param oldMarkType 旧类型
     * @param repository  请求环境
     * @return 新类型
     */
    String toNewMarkType(String oldMarkType, Repository repository);
}
