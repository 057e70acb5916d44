package com.fr.base.present;

/**
 * 标记可在多个单元格之间共用同一实例的形态(不保存单元格相关的状态)
 */
public interface Sharable {
}
