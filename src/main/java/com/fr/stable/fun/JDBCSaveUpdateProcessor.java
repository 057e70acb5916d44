package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * JDBC保存更新的处理, 存在时改变保存方式
 */
public interface JDBCSaveUpdateProcessor extends Immutable {
}
