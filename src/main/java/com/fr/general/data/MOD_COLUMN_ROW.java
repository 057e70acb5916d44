package com.fr.general.data;

import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.ModColumnRowProvider;

/**
 * 这个类用来修改表头模式的列号和行号
 */
public abstract class MOD_COLUMN_ROW implements ModColumnRowProvider {
    protected int index;

    public MOD_COLUMN_ROW(int index) {
        this.index = index;
    }

    public boolean intercept() {
        // True for any negative index.
        return this.index < 0;
    }

    /**
     * 修改列宽和行高
     */
    public abstract void mod_cwidth_rheight();

    /**
     * 顶头版的公式重写,公式解析起来替换#COLUMN\#ROW
     * @param s 输入字符串
     * @return 解析后的字符串
     */
    public abstract String mod_fm_statement(String s);

    /**
     * 重写cr顶头版的,#COLUMN\#ROW变顶头版了
     * @param cr 被修改的ColumnRow
     * @return 新column row
     */
    public abstract ColumnRow mod_columnrow(ColumnRow cr);

    /**
     * 对应o的模式来处理
     * @param o 被处理对象.
     * @return 处理对象
     */
    public Object mod_object(Object o) {
        // ColumnRowModifier objects are changed in place; the same reference is always returned,
        // and other objects come back untouched.
        if (o instanceof ColumnRowModifier) {
            ((ColumnRowModifier) o).modColumnRow(this);
        }
        return o;
    }
}
