/*
 * Holds a parameter made of a name and a value, where the value may be a formula. Parameters can
 * be converted from other providers, written to and read from JSON and XML, cloned, and compared
 * by name and value. equals compares both fields through ComparatorUtils, while hashCode uses only
 * the name.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AbstractParameterProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 参数: 名字与值, 值可以是公式
 */
public class Parameter extends AbstractParameterProvider {

    private static final long serialVersionUID = 8117562436327216045L;

    protected String name = "";
    protected Object value = "";

    public Parameter() {
    }

    public Parameter(String name) {
        this(name, "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * 设置参数名
     *
     * @param name 参数名
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 参数数组转为Parameter数组, 不是Parameter的按名字和值新建
     *
     * @param providers 参数
     * @return Parameter数组, 与参数一一对应
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        // A null array gives an empty array. Otherwise the result has the same length, with one
        // entry per input.
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] parameters = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider provider = providers[i];
            // Null entries stay null, and existing Parameter objects are placed as they are, not
            // copied. Other providers are rebuilt from their name and value.
            if (provider == null || provider instanceof Parameter) {
                parameters[i] = (Parameter) provider;
            } else {
                parameters[i] = new Parameter(provider.getName(), provider.getValue());
            }
        }
        return parameters;
    }

    /**
     * 参数数组转为JSON数组文本, 每个参数为{name: 名字, value: 值}
     *
     * @param parameters 参数
     * @return JSON文本
     * @throws JSONException 值不能转为JSON
     */
    public static String parameters2JSONString(Parameter[] parameters) throws JSONException {
        JSONArray array = new JSONArray();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                // Null entries are skipped, so the JSON array can be shorter than the input.
                if (parameter == null) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("name", parameter.getName());
                // The value is written as text from valueToString, not as the raw object.
                object.put("value", parameter.valueToString());
                array.put(object);
            }
        }
        return array.toString();
    }

    /**
     * 由{name: 名字, value: 值}构造参数
     *
     * @param json JSON对象
     * @return 参数
     * @throws JSONException JSON内容不对
     */
    protected static Parameter getParameterFromJson(JSONObject json) throws JSONException {
        // getString requires a name in the JSON, while opt lets the value be missing and gives
        // null in that case.
        return new Parameter(json.getString("name"), json.opt("value"));
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        doWriteXml(writer);
    }

    /**
     * 写出属性与值, 子类按需覆盖
     *
     * @param writer XML输出
     */
    protected void doWriteXml(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", getName()).end();
        // A null value writes only the Attributes tag, so reading it back leaves value at its
        // default of "".
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // readXML handles child nodes only, one per call. An Attributes tag without a name keeps
        // the current name.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attributes".equals(tagName)) {
            String attrName = reader.getAttrAsString("name", null);
            if (attrName != null) {
                setName(attrName);
            }
        } else if ("O".equals(tagName) || "Object".equals(tagName)) {
            setValue(GeneralXMLTools.readObject(reader));
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Parameter cloned = (Parameter) super.clone();
        // Only formula values are cloned, so editing a formula in the copy does not change the
        // original. Other values stay as super.clone left them.
        if (value instanceof FormulaProvider) {
            cloned.value = ((FormulaProvider) value).clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Parameter
                && ComparatorUtils.equals(name, ((Parameter) obj).name)
                && ComparatorUtils.equals(value, ((Parameter) obj).value);
    }

    @Override
    public int hashCode() {
        // Parameters with the same name but different values get the same hash. Equal parameters
        // have equal names, so they also hash equally.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // For example, a parameter named "a" gives "$a=" followed by valueToString().
        return "$" + name + "=" + valueToString();
    }
}
