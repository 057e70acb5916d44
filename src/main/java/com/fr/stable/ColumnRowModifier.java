package com.fr.stable;

/**
 * 插入/删除行列时, 能按 {@link ModColumnRowProvider} 修改自己所引用的格子位置的对象
 */
public interface ColumnRowModifier {

    /**
     * 按修改器修改引用的行列
     *
     * @param modColumnRowProvider 行列修改器
     */
    void modColumnRow(ModColumnRowProvider modColumnRowProvider);
}
