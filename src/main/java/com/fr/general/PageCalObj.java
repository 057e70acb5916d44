/*
 * Holds a formula string and evaluates it on demand against a CalculatorProvider, parsing it once
 * and reusing the parsed Expression on later calls. The string is also the object's identity: XML
 * reading and writing round-trip it through the "ct" attribute, and equals and hashCode compare
 * only it. MARK is a shared instance with no formula, so its resolve always yields null.
 */
package com.fr.general;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.antlr.ANTLRException;

/**
 * Page calculate.
 */
public class PageCalObj implements XMLable {
    public static final String XML_TAG = "PCOBJ";

    public static final PageCalObj MARK = new PageCalObj(null);

    private String content;
    /**
     * Parsed form of content, filled on the first resolve and reused afterwards; it is not written
     * to XML and not compared by equals.
     */
    private Expression exp = null;

    /**
     * Create a PageCalObj.
     * 
     * @param content 公式
     */
    public PageCalObj(String content) {
        this.content = content;
    }

    /**
     * Return the content.
     * @return 获取
     */
    public String getContent() {
        return this.content;
    }

    /**
     * 运算公式
     * 
     * @param provider 计算层
     * @return 结果
     * @throws UtilEvalError 异常
     */
    public Object resolve(CalculatorProvider provider) throws UtilEvalError {
        if (this.content == null) {
            return null;
        }
        
        if (this.exp == null) {
            // If parsing fails, the error is logged with the formula text and exp stays null, so
            // evalValue receives null and the next call tries the parse again.
            try {
                this.exp = provider.parse(this.content);
            } catch (ANTLRException e) {
                FineLoggerFactory.getLogger().error(
                		InterProviderFactory.getProvider().getLocText("Fine-Core_Base_Error_Statement_Is")+"\"" + this.content +"\"" , e
                   );            
            }
        }
        
        return provider.evalValue(this.exp);
    }     
    
    /*
     * Is Page Cal object.
     */
    public String toString() {
        // Always renders as an empty string, whatever the formula text is.
        return "";
    }
    
    /**
     * Read the xml.
     * <p/>
     * Example:<br>
     * &lt;PCOBJ><br>
     * &lt;/PCOBJ><br>
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.content = reader.getAttrAsString("ct", null);
        }     
    }

    /**
     * Write the xml.
     * <p/>
     * Example:<br>
     * &lt;PCOBJ><br> $$$contents
     * &lt;/PCOBJ><br>
     * 
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Blank content writes no attribute, so reading it back leaves content as null.
        if (StringUtils.isNotBlank(this.content)) {
            writer.attr("ct", this.content);
        }
        
        writer.end();
    }
    
	public boolean equals(Object obj) {
        return (obj instanceof PageCalObj) 
               && ComparatorUtils.equals(this.content, ((PageCalObj)obj).content);
    }

    public int hashCode() {
        // Null content hashes to 0.
        return this.content == null ? 0 : this.content.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
