package com.fr.general;

import java.io.Serializable;

/**
 * 用户的记录类型和描述
 */
public interface RecordType extends Serializable{
    /**
     * 获取记录类型
     * @return 记录类型
     */
    short getTypeMark();

    /**
     * 获取记录描述
     * @return 描述
     */
    String getTypeString();

}
