/*
 * A formula whose content is JavaScript. It runs through V8 when J2V8 is supported and through a
 * JSR-223 engine otherwise, and the returned value becomes the formula result.
 */
package com.fr.base;

import com.fr.base.j2v8.J2V8Utils;
import com.fr.base.j2v8.ScriptFormulaForJ2V8;
import com.fr.script.ScriptFactory;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * JavaScript脚本公式: 内容是一段脚本, 值是脚本的返回值.
 * 支持J2V8时用V8执行, 否则用Java自带的脚本引擎.
 */
public class ScriptFormula extends BaseFormula {

    private static final long serialVersionUID = -2587416016218596313L;

    public ScriptFormula() {
        this("");
    }

    public ScriptFormula(String content) {
        setContent(content == null ? "" : content);
    }

    /**
     * 执行脚本, 结果同时保存为公式结果
     */
    @Override
    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        Object result;
        if (J2V8Utils.SUPPORT_J2V8) {
            result = ScriptFormulaForJ2V8.evalByV8(getPureContent());
        } else {
            ScriptEngine engine = ScriptFactory.newScriptEngine();
            if (engine == null) {
                throw new UtilEvalError(new ScriptException("no JavaScript engine"));
            }
            try {
                // The content is wrapped in an immediately invoked function so that a top-level
                // return yields the value: "return 1+1;" becomes "(function(){return 1+1;})()".
                result = engine.eval("(function(){" + getPureContent() + "})()");
            } catch (ScriptException e) {
                throw new UtilEvalError(e);
            }
        }
        // The result is stored only after a successful run; a missing engine or a script error
        // throws before this line.
        setResult(result);
        return result;
    }

    /**
     * 脚本不是公式, 不引用单元格
     */
    @Override
    public com.fr.stable.ColumnRow[] getRelatedColumnRows() {
        // Scripts report no cell references, and dependence likewise returns no names.
        return new com.fr.stable.ColumnRow[0];
    }

    @Override
    public String[] dependence(CalculatorProvider calculator) {
        return new String[0];
    }
}
