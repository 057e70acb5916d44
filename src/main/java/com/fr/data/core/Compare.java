/*
 * Represents one filter condition as an integer operator code plus a comparand value, and tests a
 * candidate value against it with eval. setValue normalizes the comparand: null becomes
 * Primitive.NULL and anything whose text is "nofilter" becomes Primitive.NOFILTER. fm2Value
 * resolves formula, parameter, cell-reference or dataset-column comparands against a Calculator,
 * so it must run before eval whenever the comparand is dynamic. eval unwraps both sides to plain
 * results, accepts the value outright when either side is NOFILTER, and otherwise dispatches on op
 * to a per-operator helper. The same op/value pair is persisted by readXML/writeXML and
 * createJSON/parseJSON, and toString pairs a localized operator label with getValue2String(false).
 */
package com.fr.data.core;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.data.SimpleDSColumn;
import com.fr.data.impl.NameTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.AbstractFormulaProvider;
import com.fr.stable.AbstractParameterProvider;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.DependenceProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class represents a condition for filter.
 */
public class Compare implements XMLable, Serializable, Cloneable, JSONTransform, ColumnRowModifier {
    /**
     * Element name that writeXML opens and that readXML accepts as the tag carrying the op
     * attribute.
     */
    public final static String XML_TAG = "Compare";

    // operator
    public final static int EQUALS = 0;
    public final static int NOT_EQUAL = 1;
    public final static int GREATER_THAN = 2;
    public final static int GREATER_THAN_OR_EQUAL = 3;
    public final static int LESS_THAN = 4;
    public final static int LESS_THAN_OR_EQUAL = 5;
    public final static int BEGINS_WITH = 6;
    public final static int NOT_BEGIN_WITH = 7;
    public final static int ENDS_WITH = 8;
    public final static int NOT_END_WITH = 9;
    public final static int CONTAINS = 10;
    public final static int NOT_CONTAIN = 11;
    public final static int IN = 12;
    public final static int NOT_IN = 13;
    /**
     * NULL and NOT_NULL look only at the tested value, comparing it by identity with
     * Primitive.NULL; the comparand is ignored.
     */
    public final static int NULL = 14;
    public final static int NOT_NULL = 15;
    /**
     * Expected to hold one of the codes 0 to 15; any other code makes evalOp accept every value
     * and makes operator2String return an empty label.
     */
    private int op;
    /**
     * Written through setValue, which turns null into Primitive.NULL; modColumnRow and fm2Value
     * also assign it directly.
     */
    private Object value; // String, int, double, FArray, ParameterProvider.

    /**
     * Construct a filter condition.
     */
    public Compare() {
    }

    /**
     * Construct a condition with an operation.
     *
     * @param op the value represents an operation
     * @param v  the vale.
     */
    public Compare(int op, Object v) {
        // Routes through setValue, so null and "nofilter" comparands are normalized at
        // construction too.
        setOp(op);
        setValue(v);
    }

    /**
     * Return the operator.
     *
     * @return the operator
     */
    public int getOp() {
        return op;
    }

    /**
     * Set the operator.
     *
     * @param op the operator
     */
    public void setOp(int op) {
        this.op = op;
    }

    /**
     * Return the value.
     *
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * Only a comparand implementing DependenceProvider reports names; every other kind yields the
     * shared empty array.
     */
    public String[] dependence(CalculatorProvider fv) {
        if (this.value instanceof DependenceProvider) {
            return ((DependenceProvider) this.value).dependence(fv);
        }
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * Builds the value half of toString, with a leading space that separates it from the operator
     * label. For example, 5 gives " 5", "abc" gives " 'abc'", and a parameter named p gives "$p"
     * with no space when retrieveValueString is false.
     */
    public String getValue2String(boolean retrieveValueString) {
        StringBuffer sb = new StringBuffer();

        if (this.value instanceof Date) {
            sb.append(' ').append(DateUtils.DATEFORMAT2.format((Date) this.value));
        } else if (this.value instanceof ParameterProvider) {
            if (retrieveValueString) {
                sb.append(((ParameterProvider) this.value).valueToString());
            } else {
                sb.append('$').append(((ParameterProvider) this.value).getName());
            }
        } else if (this.value == Primitive.NULL) {
            sb.append(" null");
        } else if (this.value instanceof Number) {
            sb.append(' ').append(this.value);
        } else {
            sb.append(" '").append(this.value).append('\'');
        }

        return sb.toString();
    }

    public void setValue(Object v) {
        if (v == null) {
            this.value = Primitive.NULL;
        } else if (noFilter(v)) {
            this.value = Primitive.NOFILTER;
        } else {
            this.value = v;
        }
    }

    /**
     * v is never null here because setValue checks for null first. A multi-element FArray never
     * counts as no-filter; a string such as "NoFilter", or any other object with that text, does.
     */
    private boolean noFilter(Object v) {
        if (v instanceof FArray && ((FArray) v).length() > 1) {
            return false;
        }
        return v.toString().equalsIgnoreCase("nofilter");
    }

    /**
     * A formula comparand is adjusted in place, a ColumnRow is replaced by the reference that mcp
     * returns, and any other comparand is left unchanged.
     */
    public void modColumnRow(ModColumnRowProvider mcp) {
        if (this.value instanceof FormulaProvider) {
            ((FormulaProvider) this.value).modColumnRow(mcp);
        } else if (this.value instanceof ColumnRow) {
            this.value = mcp.mod_columnrow((ColumnRow) value);
        }
    }


    /**
     * The relation flag is raised just around the exStatement call, so only this comparand's
     * reference registers relations for cr; a ColumnRow is passed as its text form.
     */
    public void analyzeCorrelative(CalculatorProvider rfv, ExTool tool, ColumnRow cr) {
        tool.setCreateRelation(true);

        if (this.value instanceof FormulaProvider) {
            rfv.exStatement(cr, ((FormulaProvider) this.value).getPureContent());
        } else if (this.value instanceof ColumnRow) {
            rfv.exStatement(cr, this.value.toString());
        }

        tool.setCreateRelation(false);
    }

    /**
     * @param processor The formula processor.
     */
    public void dealFormula(FormulaProcessor processor) {
        // The processor is handed the condition itself first and then its comparand.
        processor.dealWith(this);
        processor.dealWith(this.value);
    }

    /**
     * Resolves a dynamic comparand into something eval can compare. A formula is handed to
     * StableUtils.dealFormulaValue, and a parameter keeps its object but gets a new value looked
     * up by name. A ColumnRow is replaced by its resolved value without going through setValue,
     * and a dataset column is expanded into an FArray.
     */
    public void fm2Value(Calculator calculator) {
        if (this.value instanceof FormulaProvider) {
            StableUtils.dealFormulaValue((FormulaProvider) this.value, calculator);
        } else if (this.value instanceof ParameterProvider) {
            ParameterProvider pp = (ParameterProvider) this.value;
            pp.setValue(calculator.resolveVariable(pp.getName()));
        } else if (this.value instanceof ColumnRow) {
            value = calculator.resolveVariable(this.value);
        } else if (this.value instanceof SimpleDSColumn) {
            SimpleDSColumn simpleDSColumn = (SimpleDSColumn) this.value;
            // Builds the data model of the dataset that the column names, using the calculator's
            // context.
            DataModel dm = new NameTableData(simpleDSColumn.getDsName()).createDataModel(calculator);
            
            // The column reference is turned into an index against that freshly built model.
            int col = simpleDSColumn.getColumn().getColumnIndex(dm, calculator);
            ArrayList list = new ArrayList();
            try {
                int rowCount = dm.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    list.add(dm.getValueAt(i, col));
                }
                // Wrapping every row value in an FArray makes EQUALS, IN and NOT_IN treat the
                // whole column as a set of candidate values.
                setValue(new FArray(list.toArray()));
            } catch (TableDataException e) {
                // On a read failure the error is logged and the comparand stays a SimpleDSColumn.
                FineLoggerFactory.getLogger().error(e.getMessage(),e);
            }
        }
    }


    /**
     * Judge whether the compare object is equals with the current.
     *
     * @param obj the compare object
     * @return if two objects are same object type, and their op and two
     *         values are identical, return true; otherwise false
     */
    public boolean equals(Object obj) {
        // instanceof already rejects null; equality needs the same op code and values that
        // ComparatorUtils.equals reports equal.
        if (obj == null || !(obj instanceof Compare))
            return false;
        Compare com = (Compare) obj;
        return com.getOp() == this.getOp() && ComparatorUtils.equals(com.getValue(), this.getValue());
    }

    /**
     * The tested object is unwrapped with getFormulaObject and the comparand with getValueObject
     * before the operator runs. For example, a parameter holding 10 with GREATER_THAN and o = 12
     * gives compare(12, 10) > 0, which is true.
     */
    public boolean eval(Object o) {
        Object ov = getFormulaObject(o);
        Object cv = getValueObject(this.getValue());

        return eval(ov, cv);
    }

    private boolean eval(Object ov, Object cv) {
        // A NOFILTER marker on either side accepts the value whatever the operator.
        return hasNoFilter(ov, cv) ? true : evalOp(ov, cv);
    }

    private boolean hasNoFilter(Object ov, Object cv) {
        return cv == Primitive.NOFILTER || ov == Primitive.NOFILTER;
    }

    /**
     * A formula is replaced by its result, and null becomes Primitive.NULL, so the NULL and
     * NOT_NULL operators can test by identity; the method is protected and may be overridden.
     */
    protected Object getFormulaObject(Object o) {
        Object ov = o;
        if (o instanceof AbstractFormulaProvider) {
            ov = ((AbstractFormulaProvider) o).getResult();
        }
        if (ov == null) {
            ov = Primitive.NULL;
        }
        return ov;
    }

    /**
     * A parameter is unwrapped first, and if its value is itself a formula that is unwrapped too,
     * so a parameter bound to a formula compares as the formula's result. Null becomes
     * Primitive.NULL.
     */
    protected Object getValueObject(Object o) {
        Object cv = o;
        if (o instanceof AbstractParameterProvider) {
            cv = ((AbstractParameterProvider) o).getValue();
        }
        if (cv instanceof AbstractFormulaProvider) {
            cv = ((AbstractFormulaProvider) cv).getResult();
        }
        if (cv == null) {
            cv = Primitive.NULL;
        }
        return cv;
    }

    private boolean evalOp(Object ov, Object cv) {
        switch (getOp()) {
            case EQUALS:
                return valueEQ(ov, cv);
            case NOT_EQUAL:
                return valueNE(ov, cv);
            case GREATER_THAN:
                return ComparatorUtils.compare(ov, cv) > 0;
            case GREATER_THAN_OR_EQUAL:
                return ComparatorUtils.compare(ov, cv) >= 0;
            case LESS_THAN:
                return ComparatorUtils.compare(ov, cv) < 0;
            case LESS_THAN_OR_EQUAL:
                return ComparatorUtils.compare(ov, cv) <= 0;
            case BEGINS_WITH:
                return valueBW(ov, cv);
            case NOT_BEGIN_WITH:
                return valueNBW(ov, cv);
            case ENDS_WITH:
                return valueEW(ov, cv);
            case NOT_END_WITH:
                return valueNEW(ov, cv);
            case CONTAINS:
                return valueCT(ov, cv);
            case NOT_CONTAIN:
                return valueNCT(ov, cv);
            case IN:
                return ComparatorUtils.arg1InArg2(ov, cv);
            case NOT_IN:
                return valueNI(ov, cv);
            case NULL:
                return ov == Primitive.NULL;
            case NOT_NULL:
                return ov != Primitive.NULL;
            default:
                // Unknown operator codes accept every value.
                return true;
        }
    }

    /**
     * For a non-empty FArray, membership in its set form gives true; otherwise ov is compared with
     * the array object itself. For example, cv = [1, 2] and ov = 2 gives true. An empty array is
     * swapped for NOFILTER before the final comparison.
     */
    private boolean valueEQ(Object ov, Object cv) {
        if (cv instanceof FArray) {
            FArray arr = (FArray) cv;
            if (arr.length() > 0) {
                if (arr.toSet().contains(ov)) {
                    return true;
                }
            } else {
                cv = Primitive.NOFILTER;
            }
        }
        return ComparatorUtils.equals(ov, cv);
    }


    /**
     * Returns false when a non-empty array contains ov; otherwise it compares ov only with the
     * first element, or with null for an empty array, and negates the result. For example, cv =
     * [1, 2] and ov = 3 compares 3 with 1 and gives true.
     */
    private boolean valueNE(Object ov, Object cv) {
        if (cv instanceof FArray) {
            if (((FArray) cv).length() > 0 && ((FArray) cv).toSet().contains(ov)) {
                return false;
            }
            cv = (((FArray) cv).length() > 0) ? ((FArray) cv).elementAt(0) : null;
        }
        return ComparatorUtils.equals(ov, cv) == false;
    }

    /**
     * Both sides are compared by their toString text, so numbers and dates match on their printed
     * form; for example, 1234 begins with 12.
     */
    private boolean valueBW(Object ov, Object cv) {
        if (ov == null || cv == null) {
            return false;
        }
        return ov.toString().startsWith(cv.toString());
    }

    /**
     * The negation of valueBW, except that a null side gives false for both.
     */
    private boolean valueNBW(Object ov, Object cv) {
        if (ov == null || cv == null) {
            return false;
        }
        return ov.toString().startsWith(cv.toString()) == false;
    }

    /**
     * Suffix test on text forms; for example, "report.xls" ends with ".xls".
     */
    private boolean valueEW(Object ov, Object cv) {
        if (ov == null || cv == null) {
            return false;
        }
        return ov.toString().endsWith(cv.toString());
    }

    private boolean valueNEW(Object ov, Object cv) {
        if (ov == null || cv == null) {
            return false;
        }
        return ov.toString().endsWith(cv.toString()) == false;
    }

    /**
     * Substring test via StringUtils.contains on the text forms of both sides.
     */
    private boolean valueCT(Object ov, Object cv) {
        if (ov == null || cv == null) {
            return false;
        }
        return StringUtils.contains(ov.toString(), cv.toString());
    }

    /**
     * The negation of valueCT, except that a null side still gives false.
     */
    private boolean valueNCT(Object ov, Object cv) {
        if (ov == null || cv == null) {
            return false;
        }
        return StringUtils.contains(ov.toString(), cv.toString()) == false;
    }

    /**
     * With an array comparand, the result is true only when no element equals ov, found by a
     * linear scan. With two strings, the result is true when ov is not a substring of cv; for
     * example, ov "ab" and cv "xabx" gives false. Any other pairing gives false.
     */
    @SuppressWarnings("unchecked")
    private boolean valueNI(Object ov, Object cv) {
        if (cv instanceof FArray) {
            FArray arr = (FArray) cv;
            for (int i = 0, len = arr.length(); i < len; i++) {
                if (ComparatorUtils.equals(ov, arr.elementAt(i))) {
                    return false;
                }
            }
            return true;
        }

        if (ov instanceof String && cv instanceof String) {
            return StringUtils.contains((String) cv, (String) ov) == false;
        }
        return false;
    }

    /**
     * Read the XML.
     *
     * @param reader xml reader.
     */
    public void readXML(XMLableReader reader) {
        // Runs for each node; the op is taken at attribute time or on the Compare tag, and
        // defaults to EQUALS when the attribute is absent.
        if (reader.isAttr() || XML_TAG.equals(reader.getTagName())) {
            this.setOp(reader.getAttrAsInt("op", Compare.EQUALS));
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The child tag name picks the comparand type; "AnDSColumn" and "SimpleDSColumn" both
            // read into a SimpleDSColumn, and "Object" and "O" both use the generic object reader.
            if (tagName.equals("ColumnRow")) {
                this.setValue(ColumnRow.valueOf(
                        reader.getAttrAsInt("column", 0),
                        reader.getAttrAsInt("row", 0)
                ));
            } else if (tagName.equals("AnDSColumn") || tagName.equals("SimpleDSColumn")) {
                SimpleDSColumn simpleDSColumn = new SimpleDSColumn();
                reader.readXMLObject(simpleDSColumn);
                this.setValue(simpleDSColumn);
            } else if ("Parameter".equals(tagName)) {
                this.setValue(StableXMLUtils.readParameter(reader));
            } else if ("Object".equals(tagName) || "O".equals(tagName)) {
                this.setValue(GeneralXMLTools.readObject(reader));
            }
        }
    }

    /**
     * Write the XML.
     *
     * @param writer xml writer.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Mirrors readXML: ColumnRow, parameter and SimpleDSColumn comparands get dedicated child
        // elements, and everything else, including the NULL and NOFILTER markers, goes through the
        // generic object writer.
        writer.startTAG(Compare.XML_TAG).attr("op", this.getOp());
        Object cv = this.getValue();
        if (cv instanceof ColumnRow) {
            StableXMLUtils.writeColumnRow(writer, (ColumnRow) cv);
        } else if (cv instanceof ParameterProvider) {
            StableXMLUtils.writeParameter(writer, (ParameterProvider) cv);
        } else if (cv instanceof SimpleDSColumn) {
            ((SimpleDSColumn)cv).writeXML(writer);
        } else {
            GeneralXMLTools.writeObject(writer, this.getValue());
        }
        writer.end();
    }

    /**
     * Clone this object.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies op and shares the value reference; the value is then replaced
        // with its own clone via reflection. If that call throws anything, the copy keeps sharing
        // the original value object.
        Compare compare = (Compare) super.clone();
        compare.op = this.op;
        if (this.value != null) {
            try {
                compare.value = StableUtils.invokeMethod(this.value, "clone");
            } catch (Throwable e) {
                //do nothing;
            }
        }
        return compare;
    }

    /**
     * Only String, Integer, Double, Date and Boolean comparands produce type and value keys;
     * parameters, arrays, formulas and the Primitive markers yield an object with just "op".
     */
    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("op", this.getOp());
        if (this.getValue() instanceof String) {
            jo.put("type", "string");
            jo.put("value", this.getValue());
        } else if (this.getValue() instanceof Integer) {
            jo.put("type", "number");
            jo.put("value", ((Integer)this.getValue()).intValue());
        } else if (this.getValue() instanceof Double) {
            jo.put("type", "number");
            jo.put("value", ((Double)this.getValue()).doubleValue());
        } else if (this.getValue() instanceof Date) {
            jo.put("type", "date");
            jo.put("value", DateUtils.DATEFORMAT2.format(this.getValue()));
        } else if (this.getValue() instanceof Boolean) {
            jo.put("type", "boolean");
            jo.put("value", ((Boolean)this.getValue()).booleanValue());
        }

        return jo;
    }

    /**
     * "number" and "double" are both read as a double, so an Integer written by createJSON returns
     * as a Double, while "int" reads an int. Values pass through setValue, so "nofilter" text
     * becomes NOFILTER.
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("op")) {
            this.setOp(jo.getInt("op"));
        }
        if (jo.has("value")) {
            if (ComparatorUtils.equals(jo.getString("type"), "string")) {
                this.setValue(jo.getString("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"), "int")) {
                this.setValue(jo.getInt("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"), "double") || ComparatorUtils.equals(jo.getString("type"), "number")) {
                this.setValue(jo.getDouble("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"), "date")) {
                this.setValue(DateUtils.DATEFORMAT2.parse(jo.getString("value")));
            } else if (ComparatorUtils.equals(jo.getString("type"), "boolean")) {
                this.setValue(jo.getBoolean("value"));
            }
        }
    }

    /**
     * Maps each operator code to its localized label; an unknown code gives "", so toString then
     * shows only the value part.
     */
    public static String operator2String(int op) {
        switch (op) {
            case EQUALS:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Equals");
            case NOT_EQUAL:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Does_Not_Equal_To");
            case GREATER_THAN:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Is_Greater_Than");
            case GREATER_THAN_OR_EQUAL:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Is_Greater_Than_Or_Equal_To");
            case LESS_THAN:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Is_Less_Than");
            case LESS_THAN_OR_EQUAL:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Is_Less_Than_Or_Equal_To");
            case BEGINS_WITH:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Begins_With");
            case NOT_BEGIN_WITH:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Does_Not_Begin_With");
            case ENDS_WITH:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Ends_With");
            case NOT_END_WITH:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Does_Not_End_With");
            case CONTAINS:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Contains");
            case NOT_CONTAIN:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Does_Not_Contain");
            case IN:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_In");
            case NOT_IN:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Does_Not_In");
            case NULL:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Null");
            case NOT_NULL:
                return InterProviderFactory.getProvider().getLocText("Fine-Engine_ConditionB_Not_Null");
            default:
                return "";
        }
    }

    /**
     * Lists the 14 comparison codes and leaves out NULL and NOT_NULL.
     */
    public static int[] getAllOperators() {
        return new int[]{EQUALS, NOT_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, BEGINS_WITH, NOT_BEGIN_WITH, ENDS_WITH, NOT_END_WITH, CONTAINS, NOT_CONTAIN, IN, NOT_IN};
    }

    /**
     * Like getAllOperators, but without NOT_BEGIN_WITH, ENDS_WITH and NOT_END_WITH, giving 11
     * codes.
     */
    public static int[] getDimensionOperators() {
        return new int[]{EQUALS, NOT_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, BEGINS_WITH, CONTAINS, NOT_CONTAIN, IN, NOT_IN};
    }

    /**
     * Only the ordering comparisons plus IN and NOT_IN; no text-matching operators.
     */
    public static int[] getMeasureOperators() {
        return new int[]{EQUALS, NOT_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, IN, NOT_IN};
    }

    /**
     * Returned in the order written, starting with NOT_NULL, and including only the positive forms
     * of the begins-with and ends-with tests.
     */
    public static int[] getFineBIStringOperators() {
        return new int[]{NOT_NULL, NULL, NOT_IN, IN, NOT_CONTAIN, CONTAINS, BEGINS_WITH, ENDS_WITH};
    }

    public static int[] getFineBIOtherOperators() {
        return new int[]{NOT_NULL, NULL, NOT_IN, IN};
    }

    /**
     * Time values get equality, strict ordering, null tests and set membership, but not the
     * inclusive comparisons.
     */
    public static int[] getFineBITimeOperators() {
        return new int[]{EQUALS, GREATER_THAN, LESS_THAN, NOT_NULL, NULL, NOT_IN, IN};
    }

    public static int[] getFineBILessOperators() {
        return new int[]{LESS_THAN, LESS_THAN_OR_EQUAL};
    }

    /**
     * @return A String showing the information of the object.
     */
    public String toString() {
        // For example, GREATER_THAN with value 5 gives the localized "greater than" label followed
        // by " 5".
        return operator2String(this.getOp()) + this.getValue2String(false);
    }
}
