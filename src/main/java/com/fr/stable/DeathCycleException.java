package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * 计算中出现了循环引用(死循环), 如数据集函数在计算自身时又引用了自身
 */
public class DeathCycleException extends RuntimeException {

    private static final long serialVersionUID = -1728317540284925016L;

    /**
     * @param calculator 出现循环时的算子, 只用于说明出错位置, 不会被异常保留
     * @param message    说明
     */
    public DeathCycleException(CalculatorProvider calculator, String message) {
        // Only the message is passed on; the calculator argument is dropped.
        super(message);
    }
}
