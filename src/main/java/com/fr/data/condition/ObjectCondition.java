/*
 * Tests a value against one Compare, whose operand may be a formula, a string, a Primitive or
 * another object. eval works out the concrete operand, applies it to a clone of the Compare, and
 * evaluates the value with that clone, so the stored Compare keeps its original operand for the
 * next call. A null compare accepts every value, and the other operations forward to the compare
 * only when it is present.
 */
package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.EvalFormulaAction;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 该类对当前值进行判定.
 */
public class ObjectCondition extends AbstractCondition {

  /** 比较和目前的值. */
  private Compare compare;

  /**
   * 构造函数.
   */
  public ObjectCondition() {
    super();
  }

  /**
   * 构造函数.
   *
   * @param compare 比较关系.
   */
  public ObjectCondition(Compare compare) {
    this.setCompare(compare);
  }

  /**
   * 返回比较关系.
   *
   * @return 比较关系.
   */
  public Compare getCompare() {
    return compare;
  }

  /**
   * 设置比较关系.
   *
   * @param compare 比较关系.
   */
  public void setCompare(Compare compare) {
    this.compare = compare;
  }

  /**
   * 返回表达式的依赖列表
   *
   * @param provider 对于计算窗口的引用.表达式将在provider中进行计算.
   * @return 该表达式所依赖的名字枚举
   */
  public String[] dependence(CalculatorProvider provider) {
    return BaseScriptUtils.getDependenceByCompare(compare);
  }

  /**
   * 所有的列符改变时，对条件表达中的列符也要变动
   */
  public void modColumnRow(ModColumnRowProvider mcr) {
    if (compare != null) {
      compare.modColumnRow(mcr);
    }
  }

  @Override
  public void formula2Value(Calculator calculator) {
    if (compare != null) {
      compare.fm2Value(calculator);
    }
  }

  @Override
  public void dealFormula(FormulaProcessor processor) {
    if (compare != null) {
      compare.dealFormula(processor);
    }
  }

  /**
   * 返回某个对象是否满足本表达式的条件.
   *
   * @param value    Cursor或者Value或者FormulaProvider.
   * @param provider 对于计算窗口的引用.
   * @return 是否满足表达式的条件.
   */
  public boolean eval(Object value, CalculatorProvider provider) {
    return eval(value, provider, EvalFormulaAction.EVAL_STRING);
  }

  /**
   * 返回某个对象是否满足本表达式的条件.
   *
   * @param value    Cursor或者Value或者FormulaProvider.
   * @param provider 对于计算窗口的引用.
   * @return 是否满足表达式的条件.
   */
  public boolean eval(Object value, CalculatorProvider provider, EvalFormulaAction action) {
    // With no comparison set, every value passes.
    if (this.compare == null) {
      return true;
    }
    Compare cmp = getCompare();
    Object cmp_val = cmp.getValue();
    if (cmp_val instanceof FormulaProvider) {
      // A formula operand is evaluated through the given action, using its content text.
      cmp_val = action.eval(provider, ((FormulaProvider) cmp_val).getContent());
    } else if ((cmp_val instanceof String || cmp_val instanceof Primitive)) {
      // Only strings starting with "@" are resolved as variables; other strings and Primitive
      // values stay literal.
      if (cmp_val instanceof String && ((String) cmp_val).startsWith("@")) {
        cmp_val = provider.resolveVariable(cmp_val);
      }
    } else {
      // Operands of any other type are resolved through the provider.
      cmp_val = provider.resolveVariable(cmp_val);
    }

    // A null operand leaves cmp as the stored Compare with its original operand.
    if (cmp_val != null) {
      try {
        // The clone keeps the resolved operand out of the stored Compare; if cloning fails, the
        // error is logged and the stored Compare is evaluated with its unresolved operand.
        cmp = (Compare) cmp.clone();
        cmp.setValue(cmp_val);
      } catch (CloneNotSupportedException e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }

    return cmp.eval(value);

  }

  /**
   * 分析单元格的相互引用, 不初始化，直接分析;
   *
   * @param provider 计算表达式窗口.
   * @param exTool   界面交互对象.
   * @param cr       位置.
   */
  public void analyzeCorrelative(CalculatorProvider provider, ExTool exTool, ColumnRow cr) {
    if (compare != null) {
      compare.analyzeCorrelative(provider, exTool, cr);
    }
  }

  /**
   * Override equals
   *
   * @param obj 对象值
   * @return 是否等于
   */
  public boolean equals(Object obj) {
    if (obj != null && obj instanceof ObjectCondition) {
      return ComparatorUtils.equals(((ObjectCondition) obj).getCompare(), getCompare());
    }

    return false;
  }

  /**
   * 打印
   *
   * @return 字符串
   */
  public String toString() {
    // Prints "currentValue " followed by the Compare, or "null" when none is set.
    return "currentValue " + getCompare();
  }

  /**
   * 读取过滤条件
   *
   * @param reader 输入流
   */
  public void readXML(XMLableReader reader) {
    if (reader.isChildNode() && ("Compare".equals(reader.getTagName())
          || reader.getTagName().equals("Condition"))) {
      // Either tag name starts a new Compare, whose placeholder values are then filled in by the
      // reader.
      compare = new Compare(0, "");
      reader.readXMLObject(compare);
    }
  }

  /**
   * 输出过滤条件
   *
   * @param writer 输出流
   */
  public void writeXML(XMLPrintWriter writer) {
    // A null comparison writes nothing.
    if (getCompare() != null) {
      getCompare().writeXML(writer);
    }
  }

  /**
   * 克隆对象
   *
   * @return 克隆结果对象
   * @throws CloneNotSupportedException 操作不支持异常
   */
  public Object clone() throws CloneNotSupportedException {
    // The Compare is cloned too, so the copy does not share it with the original.
    ObjectCondition cd = (ObjectCondition) super.clone();
    if (compare != null) {
      cd.compare = (Compare) compare.clone();
    }
    return cd;
  }
}
