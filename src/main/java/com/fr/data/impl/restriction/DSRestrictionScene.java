package com.fr.data.impl.restriction;

import com.fr.restriction.TempRestrictionScene;

/**
 * @desc 数据决策系统中属性控制的类型枚举
 */
public enum DSRestrictionScene implements TempRestrictionScene{

    /**
     * 表示数据查询时候的行数限制
     */
    ROW_COUNT,
    /**
     * 表示SQL查询时候的时间限制
     */
    SQL_TIME,

    /**
     * 表示EXCEL导入写入过程中的cell数量
     */
    EXCEL_IMPORT_CELL_COUNT

}
