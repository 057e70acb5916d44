/*
 * Models a spreadsheet formula whose text is stored without its leading '=' while the getters add
 * it back. It also holds an optional transferred form, the last computed result and two flags that
 * travel as XML attributes. The result is transient but is written and read explicitly during Java
 * serialization, and XML output writes it as a separate object after the Attributes element.
 * Equality compares content and the two flags only, ignoring results and transferContent. Cell
 * references are listed or rewritten by parsing the content, and dependencies come from
 * BaseScriptUtils.
 */
package com.fr.base;

import com.fr.common.annotations.Open;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AbstractFormulaProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.antlr.ANTLRException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Excel公式
 */
@Open
public abstract class BaseFormula extends AbstractFormulaProvider implements XMLable, ColumnRowRelated {
    /**
     * Holds no leading '=' when set through setContent from single-'=' text; an empty string is
     * what isEmpty treats as an empty formula.
     */
    protected String content = "";

    private String transferContent = "";

    private transient Object result = null;
    private transient Object originResult = null;
    private boolean reserveInResult = false;
    private boolean reserveOnWriteOrAnaly = true;

    /**
     * 返回某个公式字符串内容，去掉开头的等号
     * 
     * @param content Excel文本的表达式
     * 
     * @return 返回公式
     */
    public static String getPureFormulaContent(String content) {
        // Strips one leading character only when StableUtils.canBeFormula accepts the text;
        // otherwise the text is returned as is.
        if (StableUtils.canBeFormula(content)) {
            return content.substring(1);
        }
        return content;
    }
    
    /**
     * 获取内容
     *
     * @return 公式内容
     */
    public String getContent() {
        // The test uses trimmed text but returns the untrimmed content, so ' =1' comes back as '
        // =1' while '1' becomes '=1'.
        if (content.trim().startsWith("=")) {
            return content;
        }
        return "=" + content;
    }

    /**
     * 返回公式内容，不带"="号
     * @return 返回内容
     */
    public String getPureContent() {
        if (content.trim().startsWith("=")) {
            // After setContent('==1') the content is '=1', which this turns into '1' while
            // getContent keeps '=1'.
            return content.substring(1);
        }
        return content;
    }

    /**
     * 设置内容
     *
     * @param cnt 内容
     */
    public void setContent(String cnt) {
        this.content = cnt;
        // Only one '=' is removed, and trimming happens only on this branch: '  =A1 ' becomes
        // 'A1', '==1' becomes '=1', and ' A1' is kept untrimmed. A null argument fails on trim.
        if (this.content.trim().startsWith("=")) {
            this.content = this.content.trim().substring(1);
        }
    }

    /**
     * 得到转换后的内容
     * @return 内容
     */
    public String getTransferContent() {
        if (transferContent.trim().startsWith("=")) {
            return transferContent;
        }
        return "=" + transferContent;
    }

    /**
     * 设置转换后的内容
     *
     * @param transferContent 转换后的内容
     */
	public void setTransferContent(String transferContent) {
		this.transferContent = transferContent;
        // Same normalisation as setContent, applied to the transferred text.
        if (this.transferContent.trim().startsWith("=")) {
            this.transferContent = this.transferContent.trim().substring(1);
        }
	}

    /**
     * 获得执行计算后的结果
     */
    @Override
    public Object getResult() {
        return result;
    }

    /**
     * 赋结果
     *
     * @param result
     *          结果
     */
    public void setResult(Object result) {
        this.result = result;
    }

    public void setOriginResult(Object result){
        this.originResult = result;
    }

    /**
     * Prefers originResult unless it is null or Primitive.NULL, and otherwise falls back to the
     * computed result. originResult is transient and writeObject does not write it, so it is lost
     * after Java deserialization.
     */
    public Object getResultForCurrentValue(){
        if(originResult!= null && originResult != Primitive.NULL){
            return originResult;
        }

        return result;
    }

    /**
     * 是否保留结果
     * @return 如果保留结果则说明公式经过运算且保留了结果返回true，否则返回false
     */
    @Override
    public boolean isReserveInResult() {
        return reserveInResult;
    }

    /**
     * 设置是否保留结果
     * @param reserveInResult true时表示保留结果
     */
    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    /**
     * 纯网页查看模式下是否有用
     * @return true ：有用
     */
    @Override
    public boolean isReserveOnWriteOrAnaly() {
    	return reserveOnWriteOrAnaly;
    }

    /**
     * 设置纯网页查看模式下是否有用
     * @param reserveOnWriteOrAnaly true ：有用
     */
    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
    	this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }
    
    @Override
    public boolean isEmpty() {
        // True when content is the empty string, since getContent then returns just '='.
        // Whitespace-only content gives '=   ' and counts as not empty.
        return ComparatorUtils.equals("=", getContent());
    }
    
    public boolean isResult() {
    	return false;
    }
    
    @Override
    public void modColumnRow(ModColumnRowProvider mod) {
        // Blank content is left alone; otherwise mod_fm_statement rewrites the statement and
        // setContent normalises any leading '='.
        if (StringUtils.isNotBlank(content)) {
            this.setContent(mod.mod_fm_statement(content));
        }
    }
    
    @Override
    public ColumnRow[] getRelatedColumnRows() {
        if (StringUtils.isNotBlank(content)) {
            try {
                // A parse error is logged and an empty array is returned, the same as for blank
                // content.
                return CalculatorUtils.relatedColumnRowArray(content);
                /// fm语句含格式出错，不好直接弹出对话框提示，先记下日志
            } catch (ANTLRException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return new ColumnRow[0];
    }
    
    @Override
    public String[] dependence(CalculatorProvider calculator) {
        return BaseScriptUtils.getDependenceByFormula(getPureContent());
    }
    
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Must mirror writeObject: default fields first, then the transient result, in that order.
        ois.defaultReadObject();
        result = ois.readObject();
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        oos.writeObject(result);
    }
    
    /**
     * 读取XML
     * 
     * @param reader
     *            XML读取器
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Only child elements are handled. Attributes carries the two flags (defaulting to false
        // and true) and the formula text, and O carries the saved result.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                setReserveInResult(reader.getAttrAsBoolean("reserveExecute", false));
                setReserveOnWriteOrAnaly(reader.getAttrAsBoolean("reserveInWeb", true));
                String value = reader.getElementValue();
                // A missing element value keeps the current content instead of passing null to
                // setContent, which would fail on trim.
                if (value != null) {
                    setContent(value);
                }
            } else if ("O".equals(tagName)) {
                setResult(GeneralXMLTools.readObject(reader));
            }
        }
    }

    /**
     * XML写入
     * 
     * @param writer
     *            XML输出器
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        // Each flag is written only when it differs from the default readXML assumes, so reading
        // it back restores the same value.
        if (isReserveInResult()) {
            writer.attr("reserveExecute", isReserveInResult());
        }
        if (!isReserveOnWriteOrAnaly()) {
            writer.attr("reserveInWeb", isReserveOnWriteOrAnaly());
        }
        writer.textNode(getContent());
        writer.end();
        if (this.result != null) {
            GeneralXMLTools.writeObject(writer, this.result);
        }
    }

    /**
     * 判断是否相等
     * 
     * @param obj
     *            公式
     * @return 相等返回true
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof BaseFormula
                && this.isReserveInResult() == ((BaseFormula) obj).isReserveInResult()
                && this.isReserveOnWriteOrAnaly() == ((BaseFormula) obj).isReserveOnWriteOrAnaly()
                && ComparatorUtils.equals(this.getContent(), ((BaseFormula) obj).getContent());
    }
    
    @Override
    public String toString() {
        return getContent();
    }

    /**
     * 克隆
     *
     * @return 克隆的对象。
     *
     * @throws CloneNotSupportedException 克隆不支持异常
     */
    @Override
    public BaseFormula clone() throws CloneNotSupportedException {
        BaseFormula formula = (BaseFormula) super.clone();
        formula.content = this.content;
        formula.transferContent = this.transferContent;
        // The result object is shared with the copy, not cloned.
        formula.result = this.result;
        formula.reserveInResult = this.reserveInResult;
        formula.reserveOnWriteOrAnaly = this.reserveOnWriteOrAnaly;

        return formula;
    }
    
    /**
     * 创建公式构造者
     * 
     * @return 公式构造者
     */
    public static FormulaBuilder createFormulaBuilder() {
        return new FormulaBuilder();
    }
}
