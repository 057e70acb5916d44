/*
 * Holds a parsed call of the form source.function(args) and turns it into a value or back into
 * text. Evaluation hands the whole node to one of two resolvers. The choice depends on whether the
 * provider carries the current-context dataset attribute. The argument nodes are never evaluated
 * here. The text methods rebuild "source.fn(a, b)" by asking each argument to render itself.
 * Parameter collection keeps only the $-prefixed names that the arguments report.
 */
package com.fr.parser;

import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.data.util.function.TableDataSetFunction;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集函数调用, 写作 数据集名.函数名(参数, ...), 如ds1.select(#1, 地区 = "华东").
 * 参数不预先计算, 由数据集函数按行计算.
 */
public class DatasetFunctionCall extends Atom {

    private String sourceName;
    private String fnName;
    private Node[] arguments;

    DatasetFunctionCall(String sourceName, String fnName, Node[] arguments) {
        this.sourceName = sourceName;
        this.fnName = fnName;
        // A null argument array becomes an empty one, so the loops below never need null checks. A
        // call with no arguments, such as ds1.colcount(), renders as "ds1.colcount()".
        this.arguments = arguments == null ? new Node[0] : arguments;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getFnName() {
        return fnName;
    }

    public Node[] getArguments() {
        return arguments;
    }

    /**
     * 计算器带有当前上下文数据集标记时按当前上下文的数据集解析, 否则按数据集名取数据集
     */
    public Object eval(CalculatorProvider p) throws UtilEvalError {
        // When the attribute is set, the shared current-context resolver handles the call, and the
        // provider is not passed along. Otherwise a TableDataSetFunction built over a calculator
        // resolves it.
        if (p.getAttribute(CurrentContextDataSetFunction.CUR_DSNAME) != null) {
            return CurrentContextDataSetFunction.getInstance().resolveDatasetFunction(this);
        }
        // A provider that is not a Calculator is replaced by a new one from createCalculator
        // rather than cast.
        Calculator calculator = p instanceof Calculator ? (Calculator) p : Calculator.createCalculator();
        return new TableDataSetFunction(calculator).resolveDatasetFunction(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        // Only the argument subtrees are walked; the call node itself is not given to the hunter.
        for (Node argument : arguments) {
            argument.traversal4Tiny(hunter);
        }
    }

    public String exString(CalculatorProvider p) {
        // Arguments are joined with ", " in their original order, each rendered with the same
        // provider.
        StringBuilder sb = new StringBuilder(sourceName).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(arguments[i].exString(p));
        }
        return sb.append(')').toString();
    }

    public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
        StringBuilder sb = new StringBuilder(sourceName).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Each argument adjusts its own references for the move or cut; the source and
            // function names are copied unchanged.
            sb.append(arguments[i].getExpression(originCol, originRow, newColumn, newRow, isCut));
        }
        return sb.append(')').toString();
    }

    /**
     * 参数里的列名在数据集中解析, 只有参数名需要从外部取得
     */
    public String[] parserParameter() {
        // Returns the same list as the no-column-row variant, so cell references inside arguments
        // never show up as parameters here.
        return parserParameterNoColumnRow();
    }

    public String[] parserParameterNoColumnRow() {
        List<String> list = new ArrayList<String>();
        for (Node argument : arguments) {
            // Take the arguments "地区 = $area, $area" as an example: they report "地区" and "$area"
            // twice. Only one "$area" is kept, in first-seen order.
            for (String name : argument.parserParameterNoColumnRow()) {
                // 不带$的名字是数据集的列名
                if (name.startsWith("$") && !list.contains(name)) {
                    list.add(name);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public void trav4HuntBIL(List list) {
        // The node adds itself and does not descend into its arguments.
        list.add(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(sourceName).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Relies on each argument's toString rather than exString, so no provider is needed.
            sb.append(arguments[i]);
        }
        return sb.append(')').toString();
    }
}
