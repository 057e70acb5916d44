package com.fr.stable;

/**
 * 插入/删除行列时修改列号行号的处理者
 */
public interface ModColumnRowProvider {

    /**
     * 是否拦截, 拦截时不做修改
     *
     * @return 拦截返回true
     */
    boolean intercept();

    /**
     * 修改列宽和行高
     */
    void mod_cwidth_rheight();

    /**
     * 修改公式语句中引用的格子
     *
     * @param s 公式语句
     * @return 修改后的语句
     */
    String mod_fm_statement(String s);

    /**
     * 修改格子位置
     *
     * @param cr 被修改的格子
     * @return 新的格子位置
     */
    ColumnRow mod_columnrow(ColumnRow cr);

    /**
     * 按对象的类型做相应修改
     *
     * @param o 被处理的对象
     * @return 处理后的对象
     */
    Object mod_object(Object o);
}
