/*
 * Converts a table of typed cell values to and from a flat text form, and reads that text out of
 * XML byte data. Rows are joined by newlines and cells by tabs. The column class list picks, for
 * each column, a reader that parses a cell string back into a value and a writer that appends a
 * value's text. Each factory scans its registered builders in order, takes the first whose accept
 * matches the column class, and falls back to a string builder that accepts any class.
 * writeRowData and readRawData form a pair, so a format change on one side needs the same change
 * on the other.
 */
package com.fr.data.impl;

import com.fr.common.util.Collections;
import com.fr.general.DateUtils;
import com.fr.general.DefaultValues;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.joda.time.DateTime;
import com.fr.third.joda.time.format.DateTimeFormat;
import com.fr.third.joda.time.format.DateTimeFormatter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RowDataHelper {

    /**
     * Literal-quoted patterns: the first two split text into rows and cells, and the last two find
     * the escape tokens that stand for a tab or newline inside a cell.
     */
    private static final Pattern N_SPLIT_PATTERN = Pattern.compile("\\Q\n\\E");
    private static final Pattern T_SPLIT_PATTERN = Pattern.compile("\\Q\t\\E");
    private static final Pattern T_PATTERN = Pattern.compile("\\Q&t;\\E");
    private static final Pattern N_PATTERN = Pattern.compile("\\Q&n;\\E");

    /**
     * Decodes the reader's byte array into text and replaces the contents of rows with the parsed
     * result. The charset must match how the bytes were written, and RowDataWrapper.writeXML
     * writes UTF-8.
     */
    public static void readRowData(XMLableReader reader, List rows, List<Class> types) {
        String text = null;
        byte[] bytes = GeneralXMLTools.readByteArray(reader);
        // 根据xml版本决定编码方式: 新版本用utf8解, 否则用平台默认编码
        if (reader.getXMLVersion().isAfterEM_CODE_XML_VERSION()) {
            try {
                text = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else {
            // Uses the platform default charset, so older data decodes according to the running
            // machine's default encoding.
            text = new String(bytes);
        }
        readRawData(text, rows, types);
    }

    //这里不是真的写xml，写xml用的还是writeXML
    public static void writeRowData(StringBuilder sb, List rows, List<Class> types) {
        // Rows are separated by one newline with none after the last. For example, rows [a,b] and
        // [c] under two String columns give "a\tb\nc". Each element must be a List or the cast
        // fails.
        for (int i = 0; i < rows.size(); i++) {
            if (i != 0) {
                sb.append('\n');
            }
            writeSingleLineRowData(sb, (List)rows.get(i), types);
        }
    }

    //和writeRowData配对使用
    public static void readRawData(String rawData, List rows, List<Class> types) {
        // With no column types nothing is parsed and rows keeps its old contents, because clear is
        // only reached after this check.
        if (Collections.isEmpty(types)) {
            return;
        }
        rows.clear();
        String[] digRows;
        // Splitting an empty string yields one empty element, which would add a single empty row;
        // the explicit empty array makes empty text mean zero rows.
        if (rawData.length() == 0) {
            digRows = new String[0]; // fix no data
        } else {
            // Pattern.split drops trailing empty strings, so trailing blank lines produce no rows,
            // while a blank line in the middle becomes an empty row.
            digRows = N_SPLIT_PATTERN.split(rawData);
        }
        for (int i = 0; i < digRows.length; i++) {
            String[] digCells;
            if (digRows[i] == null || digRows[i].length() == 0) {
                digCells = new String[0]; // fix no data
            } else {
                // Trailing empty cells are dropped here too: "1\t\t" splits to one element, so the
                // row comes out shorter than the column list instead of padded with nulls.
                digCells = T_SPLIT_PATTERN.split(digRows[i]);
            }
            readSingleLineRowData(rows, digCells, types);
        }
    }

    private static void readSingleLineRowData(List rows, String[] digCells, List<Class> types) {
        List row = new ArrayList();
        // Takes only as many values as both cells and types allow. With 3 types and cells
        // {"a","b"} the row gets 2 values, and cells beyond the type count are ignored.
        int end = Math.min(types.size(), digCells.length);
        for (int j = 0; j < end; j++) {
            String data = digCells[j];
            row.add(RawDataReaderFactory.createReader(types.get(j)).read(data));
        }
        rows.add(row);
    }

    private static void writeSingleLineRowData(StringBuilder sb, List row, List<Class> types) {
        // A null value writes nothing, but its separator is still added, so positions stay
        // aligned. The empty cell reads back as "" for String, null for the numeric and java.sql
        // types, and false for Boolean. Nulls in the last columns leave trailing tabs that split
        // drops on reading.
        int end = Math.min(row.size(), types.size());
        for (int i = 0; i < end; i++) {
            if (i != 0) {
                sb.append('\t');
            }
            Object data = row.get(i);
            if (data != null) {
                writeSingleRowData(sb, data, types.get(i));
            }
        }
    }

    /**
     * The writer is chosen by the declared column class, not by the runtime class of data.
     */
    private static void writeSingleRowData(StringBuilder sb, Object data, Class clazz) {
        RawDataWriterFactory.createWriter(clazz).write(data, sb);
    }

    /**
     * Reader builders sit in a static list filled once by the static block below. Every registered
     * accept tests one exact class with ==, so registration order never decides between them.
     */
    private static class RawDataReaderFactory {

        private static List<RawDataBuilder<RawDataReader>> builders = new ArrayList<RawDataBuilder<RawDataReader>>();

        private static RawDataBuilder<RawDataReader> defaultBuilder = new StringReaderBuilder();

        private static void registerBuilder(RawDataBuilder<RawDataReader> builder) {
            builders.add(builder);
        }

        /**
         * Because the test is ==, a subclass of a registered type, or any unregistered type, is
         * read as a String by the default builder. Each call builds a new reader instance.
         */
        private static RawDataReader createReader(Class clazz) {
            for (RawDataBuilder<RawDataReader> builder : builders) {
                if (builder.accept(clazz)) {
                    return builder.build();
                }
            }
            return defaultBuilder.build();
        }

        private static class StringReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return true;
            }

            @Override
            public RawDataReader build() {
                return new StringReader();
            }

            private static class StringReader implements RawDataReader<String> {

                @Override
                public String read(String content) {
                    // A null or empty cell becomes the empty string rather than null.
                    if (content == null || content.length() <= 0) {
                        return "";
                    }
                    // Replaces &t; first and then &n;, turning the tokens named in StringWriter's
                    // encoding pairs back into a tab and a newline.
                    String value = T_PATTERN.matcher(content).replaceAll("\t");
                    return N_PATTERN.matcher(value).replaceAll("\n");
                }
            }
        }

        public static class SQLTimeReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return Time.class == clazz;
            }

            @Override
            public RawDataReader build() {
                return new SqlTimeReader();
            }

            private static class SqlTimeReader implements RawDataReader<Time> {

                @Override
                public Time read(String content) {
                    if (StringUtils.isEmpty(content)) {
                        return null;
                    }
                    // Time.valueOf accepts only hh:mm:ss and throws IllegalArgumentException
                    // otherwise, which is not caught here and propagates out of readRawData.
                    return Time.valueOf(content);
                }
            }
        }

        public static class SQLTimestampReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return Timestamp.class == clazz;
            }

            @Override
            public RawDataReader build() {
                return new SqlTimestampReader();
            }

            private static class SqlTimestampReader implements RawDataReader<Timestamp> {

                @Override
                public Timestamp read(String content) {
                    if (StringUtils.isEmpty(content)) {
                        return null;
                    }
                    // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form; other text
                    // throws IllegalArgumentException out of the read.
                    return Timestamp.valueOf(content);
                }
            }
        }

        private static class SQLDateReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return Date.class == clazz;
            }

            @Override
            public RawDataReader build() {
                return new SqlDateReader();
            }

            private static class SqlDateReader implements RawDataReader<Date> {

                @Override
                public Date read(String content) {
                    if (StringUtils.isEmpty(content)) {
                        return null;
                    }
                    // Date.valueOf parses yyyy-[m]m-[d]d, the form SQLDateWriter produces; any
                    // other text throws IllegalArgumentException.
                    return Date.valueOf(content);
                }
            }
        }

        private static class DateReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return java.util.Date.class == clazz;
            }

            @Override
            public RawDataReader build() {
                return new DateReader();
            }

            private static class DateReader implements RawDataReader<java.util.Date> {

                @Override
                public java.util.Date read(String content) {
                    // Parsing is left to DateUtils.object2Date with false as its second argument.
                    // Empty text is not screened out here as it is in the other typed readers.
                    return DateUtils.object2Date(content, false);
                }
            }
        }

        private static class BooleanReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return Boolean.class == clazz;
            }

            @Override
            public RawDataReader build() {
                return new BooleanReader();
            }

            private static class BooleanReader implements RawDataReader<Boolean> {

                @Override
                public Boolean read(String content) {
                    // Boolean.valueOf is true only for "true" in any case; empty, null or other
                    // text gives false, so unlike the numeric readers an empty cell never becomes
                    // null.
                    return Boolean.valueOf(content);
                }
            }
        }

        private static class BigDecimalReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return BigDecimal.class == clazz;
            }

            @Override
            public RawDataReader build() {
                return new BigDecimalReader();
            }

            private static class BigDecimalReader implements RawDataReader<BigDecimal> {

                @Override
                public BigDecimal read(String content) {
                    try {
                        // Empty text gives null, while unparseable text gives zero: "" reads as
                        // null, but "abc" reads as 0, indistinguishable from a stored zero.
                        if (StringUtils.isEmpty(content)) {
                            return null;
                        }
                        return new BigDecimal(content);
                    } catch (NumberFormatException e) {
                        return new BigDecimal(0);
                    }
                }
            }
        }

        private static class IntegerReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return Integer.class == clazz;
            }

            @Override
            public RawDataReader build() {
                return new IntegerReader();
            }

            private static class IntegerReader implements RawDataReader<Integer> {

                @Override
                public Integer read(String content) {
                    try {
                        if (StringUtils.isEmpty(content)) {
                            return null;
                        }
                        // Integer.valueOf rejects decimals and values outside int range, so "1.5"
                        // or "3000000000" both read back as 0.
                        return Integer.valueOf(content);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }

        private static class DoubleReaderBuilder implements RawDataBuilder<RawDataReader> {

            @Override
            public boolean accept(Class clazz) {
                return Double.class == clazz;
            }


            @Override
            public RawDataReader build() {
                return new DoubleReader();
            }

            private static class DoubleReader implements RawDataReader<Double> {

                @Override
                public Double read(String content) {
                    try {
                        if (StringUtils.isEmpty(content)) {
                            return null;
                        }
                        // A parse failure yields 0.0, matching the other numeric readers, while
                        // empty text still gives null.
                        return Double.valueOf(content);
                    } catch (NumberFormatException e) {
                        return 0.0;
                    }
                }
            }
        }

        static {
            // Runs once, when the factory class is first initialised. The builders list and
            // default builder above are set up first, because static initialisers run in text
            // order.
            registerBuilder(new DoubleReaderBuilder());
            registerBuilder(new IntegerReaderBuilder());
            registerBuilder(new BigDecimalReaderBuilder());
            registerBuilder(new BooleanReaderBuilder());
            registerBuilder(new DateReaderBuilder());
            registerBuilder(new SQLDateReaderBuilder());
            registerBuilder(new SQLTimeReaderBuilder());
            registerBuilder(new SQLTimestampReaderBuilder());
        }
    }

    /**
     * Pairs a class test with a creator, so the reader and writer factories share one lookup
     * scheme.
     */
    interface RawDataBuilder<T> {

        boolean accept(Class clazz);

        T build();
    }

    interface RawDataReader<T> {

        T read(String content);
    }


    /**
     * Mirrors the reader factory for output, with the same first-match scan and a catch-all string
     * builder as fallback.
     */
    private static class RawDataWriterFactory {

        private static List<RawDataBuilder<RawDataWriter>> builders = new ArrayList<RawDataBuilder<RawDataWriter>>();

        private static RawDataBuilder<RawDataWriter> defaultBuilder = new StringWriterBuilder();

        private static void registerBuilder(RawDataBuilder<RawDataWriter> builder) {
            builders.add(builder);
        }

        /**
         * Column classes with no registered writer, such as String and java.sql.Time, go to
         * StringWriter.
         */
        private static RawDataWriter createWriter(Class clazz) {
            for (RawDataBuilder<RawDataWriter> builder : builders) {
                if (builder.accept(clazz)) {
                    return builder.build();
                }
            }
            return defaultBuilder.build();
        }

        private static class StringWriterBuilder implements RawDataBuilder<RawDataWriter> {

            @Override
            public boolean accept(Class clazz) {
                return true;
            }

            @Override
            public RawDataWriter build() {
                return new StringWriter();
            }

            private static class StringWriter implements RawDataWriter {

                @Override
                public void write(Object data, StringBuilder sb) {
                    // Passes the value's text to CodeUtils.encodeString with the &t;/&n; and
                    // tab/newline pairs. These are the same tokens StringReader turns back into
                    // tab and newline, so cell text does not collide with the separators.
                    sb.append(CodeUtils.encodeString(GeneralUtils.objectToString(data), new String[][]{{"&t;", "&n;"}, {"\t", "\n"}}));
                }
            }
        }

        private static class TimestampWriterBuilder implements RawDataBuilder<RawDataWriter> {

            @Override
            public boolean accept(Class clazz) {
                return Timestamp.class == clazz;
            }

            @Override
            public RawDataWriter build() {
                return new TimestampWriter();
            }

            private static class TimestampWriter implements RawDataWriter {

                @Override
                public void write(Object data, StringBuilder sb) {
                    // Handles only a String or java.util.Date value; any other type, or a blank
                    // string, writes nothing and leaves an empty cell.
                    DefaultValues values = GeneralContext.getDefaultValues();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Timestamp toBeSave = null;
                    if (data instanceof String) {
                        if (StringUtils.isBlank((String) data)) {
                            toBeSave = null;
                        } else if (!((String) data).contains(":")) {// 没有时分秒, 去掉
                            Date date = Date.valueOf((String) data);
                            toBeSave = Timestamp.valueOf(dateFormat.format(date));
                        } else {
                            toBeSave = Timestamp.valueOf((String) data);// 构造一个Timestamp
                        }
                    } else if (data instanceof java.util.Date) {
                        // Formatting through the seconds-only pattern drops milliseconds, so
                        // fractional seconds are lost when written.
                        toBeSave = Timestamp.valueOf(dateFormat.format((java.util.Date) data));
                    }
                    if (toBeSave != null) {
                        // The final text comes from the context's default date-time format, not
                        // the yyyy-MM-dd HH:mm:ss pattern used above to normalise.
                        sb.append(values.getDateTimeFormat().format(new java.util.Date(toBeSave.getTime())));
                    }
                }
            }
        }

        private static class SQLDateWriterBuilder implements RawDataBuilder<RawDataWriter> {

            /**
             * Joda formatters are immutable, so one static instance serves every writer.
             */
            private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");

            @Override
            public boolean accept(Class clazz) {
                return Date.class == clazz;
            }

            @Override
            public RawDataWriter build() {
                return new SQLDateWriter();
            }

            private static class SQLDateWriter implements RawDataWriter {

                @Override
                public void write(Object data, StringBuilder sb) {
                    if (!(data instanceof Date)) {
                        return;
                    }
                    // Output is yyyy-MM-dd in the JVM default time zone, the form SqlDateReader
                    // parses with Date.valueOf.
                    sb.append(new DateTime(data).toString(FORMATTER));
                }
            }
        }

        private static class DateWriterBuilder implements RawDataBuilder<RawDataWriter> {

            @Override
            public boolean accept(Class clazz) {
                return java.util.Date.class == clazz;
            }

            @Override
            public RawDataWriter build() {
                return new DateWriter();
            }

            private static class DateWriter implements RawDataWriter {

                @Override
                public void write(Object data, StringBuilder sb) {
                    // Only the exact column class java.util.Date reaches here, but the value test
                    // uses instanceof, so subclass values are still formatted; non-dates write
                    // nothing.
                    if (!(data instanceof java.util.Date)) {
                        return;
                    }
                    // The result depends on GeneralContext's default date-time format at the
                    // moment of writing.
                    sb.append(GeneralContext.getDefaultValues().getDateTimeFormat().format(data));
                }
            }
        }

        private static class BasicTypeWriterBuilder implements RawDataBuilder<RawDataWriter> {

            @Override
            public boolean accept(Class clazz) {
                // Numbers and booleans need no escaping, so their objectToString text is appended
                // unchanged.
                return Double.class == clazz || Integer.class == clazz || Float.class == clazz ||
                        BigDecimal.class == clazz || Boolean.class == clazz;
            }

            @Override
            public RawDataWriter build() {
                return new BasicTypeWriter();
            }

            private static class BasicTypeWriter implements RawDataWriter {

                @Override
                public void write(Object data, StringBuilder sb) {
                    sb.append(GeneralUtils.objectToString(data));
                }
            }
        }

        static {
            // Each writer accepts a distinct set of classes, so registration order does not change
            // which one is chosen.
            registerBuilder(new BasicTypeWriterBuilder());
            registerBuilder(new DateWriterBuilder());
            registerBuilder(new TimestampWriterBuilder());
            registerBuilder(new SQLDateWriterBuilder());
        }
    }

    interface RawDataWriter {

        void write(Object data, StringBuilder sb);
    }
}
