package com.fr.general.act;

/**
 * <p>
 * 位置打包信息
 * </p>
 *
 */
public interface PositionPacker {
    /**
     * Return the position.
     *
     * @return 获取
     */
    int getPosition();

    /**
     * Set the position
     *
     * @param pos 位置
     */
    void setPosition(int pos);
}
