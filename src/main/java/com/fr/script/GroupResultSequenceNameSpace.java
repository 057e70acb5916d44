/*
 * Name space that answers SEQ with counters local to this instance, so each group of results
 * numbers from 1 on its own. Every lookup returns a new function object, but all of them advance
 * the same per-category map held here.
 */
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * 计算数据集函数结果列时压入的名字空间.
 * 其中的SEQ()按这一组结果从1开始编号, 不影响计算器上其它地方的编号.
 */
public class GroupResultSequenceNameSpace extends AbstractNameSpace {

    private static final String SEQ = "SEQ";
    private static final Object NO_CATEGORY = new Object();

    private final Map<Object, Integer> sequences = new HashMap<Object, Integer>();

    public GroupResultSequenceNameSpace() {
    }

    @Override
    public Function getMethod(Object var, CalculatorProvider calculator) {
        // The name is matched case-insensitively, so seq and Seq also resolve here.
        if (var instanceof String && SEQ.equalsIgnoreCase((String) var)) {
            return new GroupSequence();
        }
        return null;
    }

    private synchronized Integer next(Object category) {
        // No argument and a null argument share one counter. For example, SEQ("a"), SEQ("a"),
        // SEQ("b"), SEQ() give 1, 2, 1, 1.
        Object key = category == null ? NO_CATEGORY : category;
        Integer previous = sequences.get(key);
        Integer seq = previous == null ? 1 : previous + 1;
        sequences.put(key, seq);
        return seq;
    }

    private final class GroupSequence extends AbstractFunction {
        @Override
        public Object run(Object[] args) {
            return next(args.length > 0 ? args[0] : null);
        }
    }
}
