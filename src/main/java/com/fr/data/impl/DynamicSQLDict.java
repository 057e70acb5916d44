/*
 * A dictionary whose display data comes from a database query whose SQL is a template, rendered
 * with the current calculator each time the table data is built. The connection and formula are
 * stored next to the parent dictionary's state and take part in equality, XML reading and writing,
 * dependency lookup and cloning. Each of those methods runs the parent's logic first and then
 * handles these two extra fields.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.ParameterHelper;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 含公式SQL的字典.
 * <p>
 * 公式SQL为在SQL中允许使用公式（可以引用设计器中的参数的公式）来在生成TableData的时候动态的获取SQL语句
 */
public class DynamicSQLDict extends FormulaDisplayDictionary {
    /**
     * 数据库连接.
     */
    private Connection databaseConnection;
    /**
     * 公式SQL.
     */
    private String sqlFormula;

    /**
     * 设置数据库链接
     *
     * @param databaseConnection 数据库链接
     */
    public void setDatabaseConnection(Connection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    /**
     * 返回数据库连接.
     *
     * @return 数据库连接
     */
    public Connection getDatabaseConnection() {
        return this.databaseConnection;
    }

    /**
     * 设置公式sql
     *
     * @param sqlFormula 公式sql
     */
    public void setSqlFormula(String sqlFormula) {
        this.sqlFormula = sqlFormula;
    }

    /**
     * 获取公式sql
     *
     * @return 公式sql
     */
    public String getSqlFormula() {
        return this.sqlFormula;
    }

    /**
     * 获取数据集
     *
     * @param calculatorContext 获取值的calc
     * @return 数据集
     */
    protected TableData asTableData(Calculator calculatorContext) {
        // The SQL is rendered at call time, so parameter values in the calculator decide the query
        // text.
        return new DBTableData(this.databaseConnection, TemplateUtils.renderTpl(calculatorContext, this.sqlFormula));
    }

    public String[] dependence(CalculatorProvider calculatorProvider) {
        // Parameters found in the SQL formula are added to the parent's dependencies, so values
        // those parameters need are reported as dependencies too.
        return ArrayUtils.addAll(super.dependence(calculatorProvider),
                BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(this.sqlFormula, true)));
    }

    /**
     * 是否相等判断
     *
     * @param obj 判断的对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Not equal to any object that is not a DynamicSQLDict; otherwise the parent's fields, the
        // connection and the formula must all match.
        return !(obj instanceof DynamicSQLDict) ?
                false :
                super.equals(obj) && ComparatorUtils.equals(((DynamicSQLDict) obj).databaseConnection, this.databaseConnection)
                        && ComparatorUtils.equals(((DynamicSQLDict) obj).sqlFormula, this.sqlFormula);
    }

    /**
     * 读xml
     *
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        // The parent reads its own tags first; only Formula and Connection children are handled
        // here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Formula".equals(reader.getTagName())) {
                this.setSqlFormula(reader.getElementValue());
            } else if ("Connection".equals(reader.getTagName())) {
                this.setDatabaseConnection(TableDataXmlUtils.readXMLConnection(reader));
            }
        }

    }

    /**
     * 写xml文件
     *
     * @param writer 写文件
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A blank formula writes no Formula tag, so it reads back as null.
        if (StringUtils.isNotBlank(this.sqlFormula)) {
            writer.startTAG("Formula").textNode(this.sqlFormula).end();
        }

        if (this.getDatabaseConnection() != null) {
            TableDataXmlUtils.writeXMLConnection(writer, this.getDatabaseConnection());
        }

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicSQLDict cloned = (DynamicSQLDict) super.clone();
        if (this.databaseConnection != null) {
            // The copy gets its own connection and condition (the condition field comes from the
            // parent) rather than sharing them with this dictionary.
            cloned.databaseConnection = (Connection) this.databaseConnection.clone();
        }

        if (this.condition != null) {
            cloned.condition = (Condition) this.condition.clone();
        }

        return cloned;
    }
}
