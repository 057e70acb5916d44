/*
 * Bit flags for the IO layers (ARCH 1, CACHE 2, FSYNC 4). parse clamps a mode to 0–7 and returns
 * the flags whose bits are set, lowest bit first.
 */
package com.fr.io.base.layer;

import java.util.LinkedList;
import java.util.List;

/**
 * Component代表的是组件层，是一种逻辑上的概念
 */
public enum Component {

    NONE(0),

    /**
     * 基础仓库
     */
    ARCH(1),

    /**
     * 高扩展IO缓存层
     */
    CACHE(2),

    /**
     * 文件同步层
     */
    FSYNC(4);

    int power;

    Component(int power) {
        this.power = power;
    }

    public int power() {
        return power;
    }

    public static Component[] parse(int mod) {
        mod = validateMod(mod);
        List list = new LinkedList();
        String binaryStr = toBinaryStr(mod);
        // String index i holds bit 3-i and maps to values()[4-i], which needs constants declared
        // in ascending power. For example, mode 5 gives "0101" and returns ARCH, FSYNC.
        for (int i = binaryStr.length() - 1; i >= 0; i--) {
            if (binaryStr.charAt(i) == '1') {
                list.add(values()[values().length - i]);
            }
        }
        return (Component[]) list.toArray(new Component[0]);
    }

    private static int validateMod(int mod) {
        // Clamping keeps bit 3 clear, since its index would fall past the enum. For example, 9
        // becomes 7 and -1 becomes 0.
        if (mod > 7) {
            mod = 7;
        }
        if (mod < 0) {
            mod = 0;
        }
        return mod;
    }

    private static String toBinaryStr(int mod) {
        StringBuilder sb = new StringBuilder();
        for (int i = values().length - 1; i >= 0; i--) {
            sb.append(mod >>> i & 0x01);
        }
        return sb.toString();
    }
}
