/*
 * Reads and writes report parameters and cell positions as XML. A parameter's element name is also
 * its type: writeParameter opens an element named by xmlTag, and readParameter maps that name back
 * to a class. It tries the registered XML factory first, then plugin parameter types, then the
 * class attribute, and finally the plain "Parameter" type. readParameters and writeParameters wrap
 * these calls in a Parameters element, dropping parameters that cannot be created on read and null
 * entries on write.
 */
package com.fr.stable.xml;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.third.javax.xml.stream.XMLStreamException;

import java.util.ArrayList;
import java.util.List;

/**
 * stable层公用的XML读写方法: 参数、单元格位置。
 */
public class StableXMLUtils {

    public static final String PARAMETER_TAG = "Parameter";
    public static final String PARAMETERS_TAG = "Parameters";
    public static final String COLUMN_ROW_TAG = "ColumnRow";

    private StableXMLUtils() {
    }

    /**
     * 预先加载XML解析器, 以免第一次读配置时再初始化
     */
    public static void load() {
        // Parses a one-element document so the parser is set up ahead of first use; a stream error
        // is only logged.
        try {
            XMLableReader reader = XMLableReader.createXMLableReader("<" + PARAMETERS_TAG + "/>");
            if (reader != null) {
                reader.close();
            }
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 读取一个参数, reader停在参数的元素上。
     * 参数的类型由标签名决定(标签名即参数的xmlTag, 对应注册的XML描述, 如Parameter、MultiFieldParameter,
     * 或插件提供的参数类型); 都不是时(如对象元素O)按class属性创建, 再没有时用注册为"Parameter"的参数类。
     *
     * @param reader XML读取器
     * @return 参数, 无法创建时为null
     */
    @SuppressWarnings("unchecked")
    public static <T extends ParameterProvider> T readParameter(XMLableReader reader) {
        String tagName = reader.getTagName();
        // First choice is the object registered for this tag, kept only if it is a
        // ParameterProvider; otherwise plugin types with a matching xmlTag are tried.
        XMLable described = tagName == null ? null : StableFactory.createXmlObject(tagName);
        ParameterProvider parameter = described instanceof ParameterProvider
                ? (ParameterProvider) described : createPluginParameter(tagName);
        // Reached only when neither lookup knows the tag. The class attribute names a class that
        // is built by its no-argument constructor, and any failure is logged and falls through.
        if (parameter == null && reader.getAttrAsString("class", null) != null) {
            try {
                Object instance = reader.getAttrAsClass().newInstance();
                if (instance instanceof ParameterProvider) {
                    parameter = (ParameterProvider) instance;
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        if (parameter == null) {
            // Last resort, so an unknown tag is read as a plain Parameter instead of being
            // dropped. Null is returned only if even that type is not registered.
            parameter = (ParameterProvider) StableFactory.createXmlObject(PARAMETER_TAG);
        }
        if (parameter == null) {
            return null;
        }
        // The chosen instance fills itself from the current element's attributes and children.
        reader.readXMLObject(parameter);
        return (T) parameter;
    }

    /**
     * 插件提供的、标签名为tagName的参数类型的新实例
     */
    private static ParameterProvider createPluginParameter(String tagName) {
        ExtraClassManagerProvider manager = StableFactory.getExtraClassManager();
        if (manager == null || tagName == null) {
            return null;
        }
        // Plugins register parameter prototypes under the "Parameter" key. The first prototype
        // whose xmlTag equals the tag supplies a new instance, and later matches are ignored.
        for (Object provider : manager.getArray(PARAMETER_TAG)) {
            if (provider instanceof ParameterProvider && tagName.equals(((ParameterProvider) provider).xmlTag())) {
                Object instance = ((ParameterProvider) provider).newInstance();
                if (instance instanceof ParameterProvider) {
                    return (ParameterProvider) instance;
                }
            }
        }
        return null;
    }

    /**
     * 读取参数列表, reader停在Parameters元素上
     *
     * @param reader XML读取器
     * @return 参数数组
     */
    public static ParameterProvider[] readParameters(XMLableReader reader) {
        final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                // Only child elements are read as parameters; other reader events are skipped.
                if (reader.isChildNode()) {
                    ParameterProvider parameter = readParameter(reader);
                    // A child for which no type could be created is dropped, so the array can be
                    // shorter than the number of child elements.
                    if (parameter != null) {
                        list.add(parameter);
                    }
                }
            }
        });
        return list.toArray(new ParameterProvider[list.size()]);
    }

    /**
     * 写一个参数, 以参数的xmlTag为标签, 与readParameter对应
     *
     * @param writer    XML写入器
     * @param parameter 参数
     */
    public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
        // A null parameter writes nothing, so a null entry in writeParameters reads back as a
        // shorter list.
        if (parameter == null) {
            return;
        }
        writer.startTAG(parameter.xmlTag());
        parameter.writeXML(writer);
        writer.end();
    }

    /**
     * 写参数列表, 与readParameters对应, 没有参数时不写
     *
     * @param writer     XML写入器
     * @param parameters 参数数组
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        // Null or empty input writes no Parameters element at all, so a missing element stands for
        // no parameters.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG(PARAMETERS_TAG);
        for (ParameterProvider parameter : parameters) {
            writeParameter(writer, parameter);
        }
        writer.end();
    }

    /**
     * 写单元格位置
     *
     * @param writer    XML写入器
     * @param columnRow 单元格位置
     */
    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
        if (columnRow == null) {
            return;
        }
        // Writes an empty element with zero-based attributes, for example <ColumnRow column="0"
        // row="0"/> for A1; nothing follows startTAG but attributes, so end self-closes it.
        writer.startTAG(COLUMN_ROW_TAG)
                .attr("column", columnRow.getColumn())
                .attr("row", columnRow.getRow())
                .end();
    }
}
