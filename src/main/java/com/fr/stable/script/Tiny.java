package com.fr.stable.script;

/**
 * 最小单元, 不含子节点的原子(变量, 单元格, 列序号, 层次序号等).
 * 遍历时把自己交给TinyHunter.
 */
public abstract class Tiny extends Atom {

    @Override
    public void traversal4Tiny(TinyHunter hunter) {
        // A leaf has no children, so it only reports itself.
        hunter.hunt(this);
    }
}
