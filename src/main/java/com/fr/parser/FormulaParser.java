/*
 * Parses formula text by recursive descent into a tree of nodes, and defines those nodes together
 * with the operator rules used when they are evaluated. parse() enters at the lowest-precedence
 * level (||). Each level first parses an operand one level higher, down to parsePrimary. All of
 * these methods share one mutable cursor, pos, which the lexical helpers advance. The try* helpers
 * put the cursor back when their guess fails. Nodes evaluate through the CalculatorProvider and
 * pass operator work to Operators. Operators converts values to BigDecimal, computes the result
 * and narrows it back to Integer, Long or Double.
 */
package com.fr.parser;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.stable.ColumnRow;
import com.fr.stable.OperationUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;
import com.fr.stable.script.Tiny;
import com.fr.stable.script.TinyHunter;
import com.fr.third.antlr.RecognitionException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 手写的公式解析器(递归下降).
 * <pre>
 * 优先级由低到高: ||  &&  比较(= == != <> < <= > >=)  &(连接)  + -  * /  ^  一元(- + !)
 * + 的一边是不能转为数字的文本时连接文本.
 * 原子: 数字, 字符串("..."或'...'), 参数($name), 当前值($$$), 单元格(A1, $A$1, A1:B2),
 *       列序号(#n), 层次序号(@n), 数组([a, b]), 括号, 函数调用(NAME(a, b)),
 *       数据集函数(ds1.select(...)), 其它名字(变量, true/false/null等由名字空间解析)
 * </pre>
 * 解析得到的语法树不可变, 可以缓存并在线程间共享.
 */
public final class FormulaParser {

    /**
     * These function names may follow "name." to form a dataset call, matched ignoring case. Take
     * ds1.foo(1), where foo is not listed: the dot is left unread, ds1 becomes a plain variable,
     * and parse() then fails with "unexpected '.'".
     */
    private static final String[] DATASET_FUNCTIONS = {
            "select", "find", "selectfirst", "group", "xselect", "xselectfirst", "xgroup",
            "colcount", "colname", "column", "value"
    };

    /**
     * Never null. pos is the cursor shared by every grammar and lexical method below, and it is an
     * index into this text.
     */
    private final String text;
    private int pos;

    public FormulaParser(String text) {
        // Null text is treated as empty, so parse() returns the null literal.
        this.text = text == null ? "" : text;
    }

    /**
     * 解析整个公式
     *
     * @return 表达式
     * @throws RecognitionException 语法错误
     */
    public Expression parse() throws RecognitionException {
        // Text that is empty or only whitespace parses to a null literal with empty source text,
        // not to an error.
        skipSpace();
        if (pos >= text.length()) {
            return new Literal(Primitive.NULL, "");
        }
        Expression expression = parseOr();
        skipSpace();
        // Leftover text after a complete expression is an error. For example, "1 2" parses 1 and
        // then throws "unexpected '2' at column 3".
        if (pos < text.length()) {
            throw error("unexpected '" + text.charAt(pos) + "'");
        }
        return expression;
    }

    /**
     * 节点是否字符串字面量
     */
    public static boolean isStringLiteral(Node node) {
        // True only for quoted literals, because numeric literals hold Integer, Long or Double
        // values.
        return node instanceof Literal && ((Literal) node).value instanceof String;
    }

    /**
     * 字面量的文本值
     */
    public static String literalText(Node node) {
        // For a literal this gives the raw value as text, so 12 gives "12" and a string gives no
        // quotes. Any other node gives its toString rendering.
        return node instanceof Literal ? String.valueOf(((Literal) node).value) : String.valueOf(node);
    }

    // ------------------------------------------------------------ 语法

    private Expression parseOr() throws RecognitionException {
        // Operators fold to the left: "a || b || c" becomes ((a || b) || c). peek skips
        // whitespace, so spaces around operators need no separate handling.
        Expression left = parseAnd();
        while (peek("||")) {
            pos += 2;
            left = new BinaryExpression("||", left, parseAnd());
        }
        return left;
    }

    private Expression parseAnd() throws RecognitionException {
        Expression left = parseComparison();
        while (peek("&&")) {
            pos += 2;
            left = new BinaryExpression("&&", left, parseComparison());
        }
        return left;
    }

    private Expression parseComparison() throws RecognitionException {
        Expression left = parseConcat();
        while (true) {
            String op = null;
            // Two-character operators must be tried before their one-character prefixes, or "<="
            // would read as "<" and leave "=" behind. Comparisons chain to the left, so "1 < 2 <
            // 3" compares the Boolean from 1 < 2 with 3.
            String[] ops = {"==", "!=", "<>", "<=", ">=", "=", "<", ">"};
            for (String candidate : ops) {
                if (peek(candidate)) {
                    op = candidate;
                    break;
                }
            }
            if (op == null) {
                return left;
            }
            pos += op.length();
            left = new BinaryExpression(op, left, parseConcat());
        }
    }

    private Expression parseConcat() throws RecognitionException {
        Expression left = parseAdditive();
        // The second check leaves "&&" to parseAnd; otherwise its first '&' would be taken as text
        // concatenation.
        while (peek("&") && !peek("&&")) {
            pos++;
            left = new BinaryExpression("&", left, parseAdditive());
        }
        return left;
    }

    private Expression parseAdditive() throws RecognitionException {
        Expression left = parseMultiplicative();
        while (peek("+") || peek("-")) {
            // Here a '-' or '+' follows a complete operand, so it is binary. In "1 - -2" the
            // second '-' is read as unary by parseUnary.
            String op = String.valueOf(text.charAt(pos++));
            left = new BinaryExpression(op, left, parseMultiplicative());
        }
        return left;
    }

    private Expression parseMultiplicative() throws RecognitionException {
        Expression left = parsePower();
        while (peek("*") || peek("/")) {
            String op = String.valueOf(text.charAt(pos++));
            left = new BinaryExpression(op, left, parsePower());
        }
        return left;
    }

    private Expression parsePower() throws RecognitionException {
        Expression left = parseUnary();
        // An if with recursion rather than a loop makes '^' right-associative, so 2^3^2 is 2^(3^2)
        // = 512.
        if (peek("^")) {
            pos++;
            // 右结合
            return new BinaryExpression("^", left, parsePower());
        }
        return left;
    }

    private Expression parseUnary() throws RecognitionException {
        // Unary operators bind tighter than '^', because parsePower takes its left side from here.
        // For example, -2^2 is (-2)^2 = 4. A leading "!=" is not read as a negation and fails in
        // parsePrimary.
        if (peek("-") || peek("+") || (peek("!") && !peek("!="))) {
            String op = String.valueOf(text.charAt(pos++));
            return new UnaryExpression(op, parseUnary());
        }
        return parsePrimary();
    }

    private Expression parsePrimary() throws RecognitionException {
        skipSpace();
        if (pos >= text.length()) {
            throw error("unexpected end of formula");
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            Expression inner = parseOr();
            expect(')');
            return new ClosedExpression(inner);
        }
        if (c == '[') {
            pos++;
            // parseList also consumes the closing bracket, so "[]" gives an array with no
            // elements.
            List<Node> elements = parseList(']');
            return new ArrayExpression(elements.toArray(new Node[elements.size()]));
        }
        if (c == '"' || c == '\'') {
            // A null source makes toString re-quote the value with double quotes, whichever quote
            // the text used.
            return new Literal(readString(c), null);
        }
        // A leading '.' starts a number only when a digit follows, so ".5" is a number and a bare
        // "." is an error.
        if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
            return readNumber();
        }
        if (c == '#' || c == '@') {
            pos++;
            int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            // At least one digit must follow '#' or '@'. The digits give the column index or layer
            // index as written.
            if (start == pos) {
                throw error("index expected after '" + c + "'");
            }
            int index = Integer.parseInt(text.substring(start, pos));
            return c == '#' ? new AtomColumnIndex(index) : new AtomLayerIndex(index);
        }
        if (c == '$') {
            // "$$$" is checked first, then $A$1-style cells, and then "$name", so "$area" becomes
            // the variable "$area". A '$' with no name after it is an error.
            if (text.startsWith("$$$", pos)) {
                pos += 3;
                return new Variable("$$$");
            }
            Expression cell = tryCell();
            if (cell != null) {
                return cell;
            }
            pos++;
            String name = readName();
            if (name.length() == 0) {
                throw error("parameter name expected after '$'");
            }
            return new Variable("$" + name);
        }
        if (isNameStart(c)) {
            // Cells are tried before names. "AB12" is a cell, while "ab12" and "ABCD1" are names
            // because readCell needs one to three uppercase letters.
            Expression cell = tryCell();
            if (cell != null) {
                return cell;
            }
            String name = readName();
            // The dataset form needs the '.' right after the name. A plain function call also
            // allows whitespace before '('.
            Expression datasetCall = tryDatasetFunction(name);
            if (datasetCall != null) {
                return datasetCall;
            }
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                List<Node> args = parseList(')');
                return new FunctionCall(name, args.toArray(new Node[args.size()]));
            }
            // Any other name, including true, false and null, stays a variable and is resolved by
            // name when evaluated.
            return new Variable(name);
        }
        throw error("unexpected '" + c + "'");
    }

    /**
     * 名字后紧跟".数据集函数名("时读成数据集函数调用, 否则位置不变并返回null
     */
    private Expression tryDatasetFunction(String sourceName) throws RecognitionException {
        if (pos >= text.length() || text.charAt(pos) != '.') {
            return null;
        }
        int start = pos;
        pos++;
        String fnName = readName();
        skipSpace();
        // Whitespace is allowed between the function name and '('. The name keeps the case it was
        // written in, such as "Select".
        if (pos < text.length() && text.charAt(pos) == '(') {
            for (String candidate : DATASET_FUNCTIONS) {
                if (candidate.equalsIgnoreCase(fnName)) {
                    pos++;
                    List<Node> args = parseList(')');
                    return new DatasetFunctionCall(sourceName, fnName, args.toArray(new Node[args.size()]));
                }
            }
        }
        // On any mismatch the cursor returns to the '.', so the caller sees the name alone.
        pos = start;
        return null;
    }

    private List<Node> parseList(char close) throws RecognitionException {
        List<Node> list = new ArrayList<Node>();
        skipSpace();
        // An immediate closer gives an empty list. A trailing comma, as in "f(1,)", fails because
        // parseOr meets ')'.
        if (pos < text.length() && text.charAt(pos) == close) {
            pos++;
            return list;
        }
        while (true) {
            list.add(parseOr());
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == ',') {
                pos++;
                continue;
            }
            expect(close);
            return list;
        }
    }

    // ------------------------------------------------------------ 词法

    private boolean isNameStart(char c) {
        // Character.isLetter accepts CJK characters, so names such as 地区 are valid.
        return Character.isLetter(c) || c == '_';
    }

    private boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * 读名字(字母, 数字, 下划线, 含中文)
     */
    private String readName() {
        // This can return an empty string when no name character is at the cursor, so callers
        // check the length.
        int start = pos;
        while (pos < text.length() && isNamePart(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    /**
     * 试读单元格或单元格区域, 不是单元格时位置不变并返回null
     */
    private Expression tryCell() throws RecognitionException {
        int start = pos;
        Object[] from = readCell();
        if (from == null) {
            pos = start;
            return null;
        }
        int afterFrom = pos;
        // After "A1:" that is not followed by a second cell, the cursor returns to the ':'. The
        // single cell is returned, so "A1:foo" leaves ":foo" for the caller to reject.
        if (pos < text.length() && text.charAt(pos) == ':') {
            pos++;
            Object[] to = readCell();
            if (to != null) {
                return new ColumnRowRange((ColumnRow) from[0], (Boolean) from[1], (Boolean) from[2],
                        (ColumnRow) to[0], (Boolean) to[1], (Boolean) to[2]);
            }
            pos = afterFrom;
        }
        // A single cell is a range with a null end and both end flags false.
        return new ColumnRowRange((ColumnRow) from[0], (Boolean) from[1], (Boolean) from[2], null, false, false);
    }

    /**
     * 单元格: 可选$, 1到3个大写字母, 可选$, 数字, 后面不能再接名字字符或左括号
     */
    private Object[] readCell() {
        // Scans with a local index and commits pos only on success, so every null return leaves
        // the cursor untouched.
        int p = pos;
        boolean colAbs = false;
        boolean rowAbs = false;
        if (p < text.length() && text.charAt(p) == '$') {
            colAbs = true;
            p++;
        }
        int letterStart = p;
        while (p < text.length() && text.charAt(p) >= 'A' && text.charAt(p) <= 'Z') {
            p++;
        }
        int letters = p - letterStart;
        if (letters < 1 || letters > 3) {
            return null;
        }
        String column = text.substring(letterStart, p);
        if (p < text.length() && text.charAt(p) == '$') {
            rowAbs = true;
            p++;
        }
        int digitStart = p;
        while (p < text.length() && Character.isDigit(text.charAt(p))) {
            p++;
        }
        if (p == digitStart) {
            return null;
        }
        // Rejects a match followed by a name character, '(' or '.'. So "A1B", "LOG10(" and "AB1.x"
        // are not cells.
        if (p < text.length() && (isNamePart(text.charAt(p)) || text.charAt(p) == '(' || text.charAt(p) == '.')) {
            return null;
        }
        int row = Integer.parseInt(text.substring(digitStart, p));
        // Row 0, as in "A0", is not a cell, so that text is read as a name instead.
        if (row < 1) {
            return null;
        }
        pos = p;
        // Column and row are both reduced by one before building the ColumnRow. The row text "12"
        // becomes 11.
        ColumnRow cr = ColumnRow.valueOf(StableUtils.convertABCToInt(column) - 1, row - 1);
        return new Object[]{cr, colAbs, rowAbs};
    }

    /**
     * The opening quote is skipped, and the other kind of quote is plain text inside. \n, \t and
     * \r become control characters, and any other escaped character is kept as is, as in \" or \\.
     */
    private String readString(char quote) throws RecognitionException {
        pos++;
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                char n = text.charAt(pos++);
                switch (n) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    default:
                        sb.append(n);
                }
                continue;
            }
            sb.append(c);
        }
        // A backslash as the last character is kept as text, and the missing closing quote then
        // makes the string unterminated.
        throw error("unterminated string");
    }

    private Expression readNumber() throws RecognitionException {
        int start = pos;
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        boolean decimal = false;
        if (pos < text.length() && text.charAt(pos) == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
            decimal = true;
            pos++;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
        } else if (pos < text.length() && text.charAt(pos) == '.' && start == pos) {
            pos++;
        }
        // An exponent is consumed only if digits follow, with an optional sign. In "2e" the cursor
        // returns to the 'e', which is left for the caller.
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int save = pos;
            pos++;
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                pos++;
            }
            if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                decimal = true;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            } else {
                pos = save;
            }
        }
        String number = text.substring(start, pos);
        Object value;
        // A fraction or exponent gives a Double. Otherwise the value is an Integer up to
        // Integer.MAX_VALUE, a Long up to Long.MAX_VALUE, and a Double beyond that. For example,
        // "3000000000" is a Long.
        if (decimal) {
            value = Double.valueOf(number);
        } else {
            BigDecimal big = new BigDecimal(number);
            if (big.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
                value = big.intValue();
            } else if (big.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
                value = big.longValue();
            } else {
                value = big.doubleValue();
            }
        }
        // The original text is kept as the source, so "1.50" renders back as "1.50" and not as
        // 1.5.
        return new Literal(value, number);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(String s) {
        // Skipping whitespace is a side effect that every operator check relies on.
        skipSpace();
        return text.startsWith(s, pos);
    }

    private void expect(char c) throws RecognitionException {
        skipSpace();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private RecognitionException error(String message) {
        // The reported column is pos + 1, so it is 1-based, and the line is always 1.
        return new RecognitionException(message + " at column " + (pos + 1) + " of \"" + text + "\"", null, 1, pos + 1);
    }

    // ------------------------------------------------------------ 节点

    /**
     * 数字或字符串常量
     */
    static final class Literal extends Atom {
        /**
         * The value is an Integer, Long, Double or String, or Primitive.NULL for an empty formula.
         * The source holds the number's text, or empty or null for the other cases.
         */
        private final Object value;
        private final String source;

        Literal(Object value, String source) {
            this.value = value;
            this.source = source;
        }

        public Object eval(CalculatorProvider p) {
            return value;
        }

        public String toString() {
            if (source != null) {
                return source;
            }
            String s = String.valueOf(value);
            // Backslashes are doubled before quotes are escaped, so a value a"b renders as "a\"b".
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }

    /**
     * 名字: 参数($name), 当前值($$$)或其它变量, 由名字空间解析
     */
    static final class Variable extends Tiny {
        /**
         * These names never count as parameters. The check lower-cases first, so "TRUE" is
         * excluded too.
         */
        private static final java.util.Set<String> KEYWORDS = new java.util.HashSet<String>(
                java.util.Arrays.asList("true", "false", "null", "nofilter"));

        private final String name;

        Variable(String name) {
            this.name = name;
        }

        /**
         * The name passed on keeps any leading '$'.
         */
        public Object eval(CalculatorProvider p) throws UtilEvalError {
            // 名字空间都不认识的名字为空, 同未设的$参数
            return p.resolveVariable(name);
        }

        public String[] parserParameter() {
            return parserParameterNoColumnRow();
        }

        /**
         * 参数名: 带$的名字, 以及true/false/null/nofilter以外的其它名字(如 ${area} 中的area)
         */
        public String[] parserParameterNoColumnRow() {
            // For example, "$area" gives ["$area"], "x" gives ["x"], and "$$$" or "False" give
            // nothing.
            if ("$$$".equals(name) || KEYWORDS.contains(name.toLowerCase())) {
                return new String[0];
            }
            return new String[]{name};
        }

        public String toString() {
            return name;
        }
    }

    /**
     * 数组 [a, b, ...]
     */
    static final class ArrayExpression extends Atom {
        private final Node[] elements;

        ArrayExpression(Node[] elements) {
            this.elements = elements;
        }

        public Object eval(CalculatorProvider p) throws UtilEvalError {
            FArray array = new FArray();
            for (Node element : elements) {
                // Elements are evaluated in order, each through the provider, and added in that
                // same order.
                array.add(p.evalValue(element));
            }
            return array;
        }

        public void traversal4Tiny(TinyHunter hunter) {
            for (Node element : elements) {
                element.traversal4Tiny(hunter);
            }
        }

        public String exString(CalculatorProvider p) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < elements.length; i++) {
                sb.append(i > 0 ? ", " : "").append(elements[i].exString(p));
            }
            return sb.append(']').toString();
        }

        public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < elements.length; i++) {
                sb.append(i > 0 ? ", " : "").append(elements[i].getExpression(originCol, originRow, newColumn, newRow, isCut));
            }
            return sb.append(']').toString();
        }

        public String[] parserParameter() {
            return collect(elements, true);
        }

        public String[] parserParameterNoColumnRow() {
            return collect(elements, false);
        }

        public boolean delay4PageCal() {
            return anyDelay(elements);
        }

        public void trav4HuntSIL(List list) {
            for (Node element : elements) {
                element.trav4HuntSIL(list);
            }
        }

        public void trav4HuntBIL(List list) {
            for (Node element : elements) {
                element.trav4HuntBIL(list);
            }
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < elements.length; i++) {
                sb.append(i > 0 ? ", " : "").append(elements[i]);
            }
            return sb.append(']').toString();
        }
    }

    /**
     * 函数调用 NAME(a, b, ...); 名字中带点且点后是数据集函数名时为数据集函数调用
     */
    static final class FunctionCall extends Atom {
        private final String name;
        private final Node[] args;

        FunctionCall(String name, Node[] args) {
            this.name = name;
            this.args = args;
        }

        public Object eval(CalculatorProvider p) throws UtilEvalError {
            // A name the provider cannot resolve gives ERROR_NAME instead of throwing. The
            // argument nodes are passed unevaluated, after setCalculator gives the function the
            // provider it will use.
            Function function = p.resolveMethod(name);
            if (function == null) {
                return Primitive.ERROR_NAME;
            }
            function.setCalculator(p);
            return function.evalExpression(args);
        }

        public void traversal4Tiny(TinyHunter hunter) {
            for (Node arg : args) {
                arg.traversal4Tiny(hunter);
            }
        }

        public String exString(CalculatorProvider p) {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(args[i].exString(p));
            }
            return sb.append(')').toString();
        }

        public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(args[i].getExpression(originCol, originRow, newColumn, newRow, isCut));
            }
            return sb.append(')').toString();
        }

        public String[] parserParameter() {
            return collect(args, true);
        }

        public String[] parserParameterNoColumnRow() {
            return collect(args, false);
        }

        public boolean delay4PageCal() {
            return anyDelay(args);
        }

        public void trav4HuntSIL(List list) {
            for (Node arg : args) {
                arg.trav4HuntSIL(list);
            }
        }

        public void trav4HuntBIL(List list) {
            for (Node arg : args) {
                arg.trav4HuntBIL(list);
            }
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(args[i]);
            }
            return sb.append(')').toString();
        }
    }

    /**
     * 一元运算 -a, +a, !a
     */
    static final class UnaryExpression extends Expression {
        private final String op;
        private final Node operand;

        UnaryExpression(String op, Node operand) {
            this.op = op;
            this.operand = operand;
        }

        public Object eval(CalculatorProvider p) throws UtilEvalError {
            Object value = p.evalValue(operand);
            if ("!".equals(op)) {
                // '!' uses isTrue, so !"true" is false and !0 is true. Unary '+' returns the
                // operand unchanged, with no conversion to a number.
                return !Operators.isTrue(value);
            }
            if ("-".equals(op)) {
                return Operators.negate(value);
            }
            return value;
        }

        public void traversal4Tiny(TinyHunter hunter) {
            operand.traversal4Tiny(hunter);
        }

        public String exString(CalculatorProvider p) {
            return op + operand.exString(p);
        }

        public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
            return op + operand.getExpression(originCol, originRow, newColumn, newRow, isCut);
        }

        public String[] parserParameter() {
            return operand.parserParameter();
        }

        public String[] parserParameterNoColumnRow() {
            return operand.parserParameterNoColumnRow();
        }

        public boolean delay4PageCal() {
            return operand.delay4PageCal();
        }

        public void trav4HuntSIL(List list) {
            operand.trav4HuntSIL(list);
        }

        public void trav4HuntBIL(List list) {
            operand.trav4HuntBIL(list);
        }

        public String toString() {
            return op + operand;
        }
    }

    /**
     * 二元运算
     */
    static final class BinaryExpression extends Expression {
        private final String op;
        private final Node left;
        private final Node right;

        BinaryExpression(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        public Object eval(CalculatorProvider p) throws UtilEvalError {
            if ("&&".equals(op)) {
                // && and || stop early, so the right side is not evaluated once the left side
                // decides. Both return a Boolean, not an operand value.
                return Operators.isTrue(p.evalValue(left)) && Operators.isTrue(p.evalValue(right));
            }
            if ("||".equals(op)) {
                return Operators.isTrue(p.evalValue(left)) || Operators.isTrue(p.evalValue(right));
            }
            // Both operands are evaluated, left first, before the operator rules apply.
            return Operators.binary(op, p.evalValue(left), p.evalValue(right));
        }

        public void traversal4Tiny(TinyHunter hunter) {
            left.traversal4Tiny(hunter);
            right.traversal4Tiny(hunter);
        }

        public String exString(CalculatorProvider p) {
            // Renders one space on each side of the operator.
            return left.exString(p) + " " + op + " " + right.exString(p);
        }

        public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
            return left.getExpression(originCol, originRow, newColumn, newRow, isCut) + " " + op + " "
                    + right.getExpression(originCol, originRow, newColumn, newRow, isCut);
        }

        public String[] parserParameter() {
            return collect(new Node[]{left, right}, true);
        }

        public String[] parserParameterNoColumnRow() {
            return collect(new Node[]{left, right}, false);
        }

        public boolean delay4PageCal() {
            return left.delay4PageCal() || right.delay4PageCal();
        }

        public void trav4HuntSIL(List list) {
            left.trav4HuntSIL(list);
            right.trav4HuntSIL(list);
        }

        public void trav4HuntBIL(List list) {
            left.trav4HuntBIL(list);
            right.trav4HuntBIL(list);
        }

        public String toString() {
            return left + " " + op + " " + right;
        }
    }

    /**
     * Merges names in first-seen order and drops duplicates. The flag chooses which of the two
     * parameter methods each node is asked for.
     */
    private static String[] collect(Node[] nodes, boolean withColumnRow) {
        List<String> list = new ArrayList<String>();
        for (Node node : nodes) {
            String[] names = withColumnRow ? node.parserParameter() : node.parserParameterNoColumnRow();
            for (String name : names) {
                if (!list.contains(name)) {
                    list.add(name);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    private static boolean anyDelay(Node[] nodes) {
        for (Node node : nodes) {
            // Stops at the first node that needs page-level delay.
            if (node.delay4PageCal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 运算符的计算规则
     */
    static final class Operators {

        /**
         * Used to turn a millisecond difference between two dates into days.
         */
        private static final long MILLIS_OF_DAY = 24L * 60 * 60 * 1000;

        private Operators() {
        }

        /**
         * A Boolean is itself, and a number is true when it is non-zero. Anything else is true
         * only if its trimmed text is "true", ignoring case, so "yes", null and 0.0 are all false.
         */
        static boolean isTrue(Object value) {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            return value != null && Boolean.valueOf(value.toString().trim());
        }

        static Object negate(Object value) {
            // Arrays are negated element by element, recursively. Text that is not a number gives
            // ERROR_VALUE, and null counts as 0, so -null is 0.
            if (value instanceof FArray) {
                FArray array = (FArray) value;
                FArray result = new FArray();
                for (int i = 0; i < array.length(); i++) {
                    result.add(negate(array.elementAt(i)));
                }
                return result;
            }
            BigDecimal number = toNumber(value);
            return number == null ? Primitive.ERROR_VALUE : narrow(number.negate());
        }

        static Object binary(String op, Object a, Object b) {
            // The array check comes before all other rules, so [1,2] + 3 gives [4,5].
            if (a instanceof FArray || b instanceof FArray) {
                // 数组与数组按位置, 数组与单值按每个元素运算
                return arrayBinary(op, a, b);
            }
            if ("&".equals(op)) {
                // Concatenation joins the text of both sides and never converts them to numbers.
                return Utils.objectToString(a) + Utils.objectToString(b);
            }
            if (isComparison(op)) {
                return compare(op, a, b);
            }
            return arithmetic(op, a, b);
        }

        private static boolean isComparison(String op) {
            return "=".equals(op) || "==".equals(op) || "!=".equals(op) || "<>".equals(op)
                    || "<".equals(op) || "<=".equals(op) || ">".equals(op) || ">=".equals(op);
        }

        private static Object arrayBinary(String op, Object a, Object b) {
            FArray result = new FArray();
            FArray fa = a instanceof FArray ? (FArray) a : null;
            FArray fb = b instanceof FArray ? (FArray) b : null;
            // Two arrays use the shorter length, so [1,2,3] + [10,20] gives [11,22]. An array with
            // a single value applies the operation to every element.
            int length = fa != null && fb != null ? Math.min(fa.length(), fb.length())
                    : (fa != null ? fa.length() : fb.length());
            for (int i = 0; i < length; i++) {
                result.add(binary(op, fa != null ? fa.elementAt(i) : a, fb != null ? fb.elementAt(i) : b));
            }
            return result;
        }

        private static Object arithmetic(String op, Object a, Object b) {
            // Date rules run first. If they return null, as for date * 2, the values fall through
            // to number conversion, which turns text that is not a number into ERROR_VALUE.
            if (a instanceof Date || b instanceof Date) {
                Object date = dateArithmetic(op, a, b);
                if (date != null) {
                    return date;
                }
            }
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            if (x == null || y == null) {
                // 有不是数字的文本时, + 连接文本
                if ("+".equals(op) && (a instanceof String || b instanceof String)) {
                    return Utils.objectToString(a) + Utils.objectToString(b);
                }
                return Primitive.ERROR_VALUE;
            }
            switch (op.charAt(0)) {
                case '+':
                    return narrow(x.add(y));
                case '-':
                    return narrow(x.subtract(y));
                case '*':
                    return narrow(x.multiply(y));
                case '/':
                    // Any divisor equal to zero returns POSITIVE_INFINITY, whatever the sign of
                    // the dividend.
                    if (y.signum() == 0) {
                        return OperationUtils.POSITIVE_INFINITY;
                    }
                    // DECIMAL64 keeps 16 significant digits. So 1/3 gives the Double
                    // 0.3333333333333333, and 6/3 narrows to the Integer 2.
                    return narrow(x.divide(y, MathContext.DECIMAL64));
                case '^':
                    // Powers are computed with doubles and then narrowed, so 2^10 gives the
                    // Integer 1024.
                    return narrow(Math.pow(x.doubleValue(), y.doubleValue()));
                default:
                    return Primitive.ERROR_VALUE;
            }
        }

        /**
         * 日期加减天数, 日期相减得天数
         */
        private static Object dateArithmetic(String op, Object a, Object b) {
            if ("+".equals(op)) {
                if (a instanceof Date && b instanceof Number) {
                    // The day count is truncated by intValue, so date + 1.9 passes 1.
                    return DateUtils.datePlusInteger((Date) a, ((Number) b).intValue());
                }
                if (b instanceof Date && a instanceof Number) {
                    return DateUtils.datePlusInteger((Date) b, ((Number) a).intValue());
                }
            } else if ("-".equals(op)) {
                if (a instanceof Date && b instanceof Number) {
                    // Subtraction passes the negated count. Number minus date is not handled here
                    // and returns null.
                    return DateUtils.datePlusInteger((Date) a, -((Number) b).intValue());
                }
                if (a instanceof Date && b instanceof Date) {
                    // The difference is in fractional days: 36 hours apart gives 1.5.
                    return narrow((((Date) a).getTime() - ((Date) b).getTime()) / (double) MILLIS_OF_DAY);
                }
            }
            return null;
        }

        private static Object compare(String op, Object a, Object b) {
            int result;
            // NOFILTER on either side makes every comparison true, including "!=".
            if (a == Primitive.NOFILTER || b == Primitive.NOFILTER) {
                return Boolean.TRUE;
            }
            // Text is compared as a number only when the other side is a Number, so 10 = "10" is
            // true. Two strings are compared as text. null counts as 0, so null = 0 is true. When
            // both sides are null, the numeric path is skipped.
            BigDecimal x = a instanceof String ? null : toNumber(a);
            BigDecimal y = b instanceof String ? null : toNumber(b);
            if (a instanceof Number && b instanceof String) {
                y = toNumber(b);
            }
            if (b instanceof Number && a instanceof String) {
                x = toNumber(a);
            }
            if (x != null && y != null && !(a == null && b == null)) {
                result = x.compareTo(y);
            } else if (a instanceof Date && b instanceof Date) {
                result = ((Date) a).compareTo((Date) b);
            } else {
                if ("=".equals(op) || "==".equals(op) || "!=".equals(op) || "<>".equals(op)) {
                    // Equality between values that are not numbers treats null and Primitive.NULL
                    // as "", so null = "" is true.
                    boolean equal = ComparatorUtils.equals(blank(a), blank(b));
                    return "!=".equals(op) || "<>".equals(op) ? !equal : equal;
                }
                // Ordering falls back to String.compareTo of the text forms. This is
                // lexicographic, so "10" < "9" is true for two strings.
                result = Utils.objectToString(a).compareTo(Utils.objectToString(b));
            }
            if ("=".equals(op) || "==".equals(op)) {
                return result == 0;
            }
            if ("!=".equals(op) || "<>".equals(op)) {
                return result != 0;
            }
            if ("<".equals(op)) {
                return result < 0;
            }
            if ("<=".equals(op)) {
                return result <= 0;
            }
            if (">".equals(op)) {
                return result > 0;
            }
            return result >= 0;
        }

        /**
         * null与Primitive.NULL都当作空字符串比较
         */
        private static Object blank(Object value) {
            return value == null || value == Primitive.NULL ? "" : value;
        }

        /**
         * 转成数字, 空值当0; 不是数字时返回null
         */
        static BigDecimal toNumber(Object value) {
            // A formula value is first replaced by its result.
            if (value instanceof BaseFormula) {
                value = ((BaseFormula) value).getResult();
            }
            // An empty value counts as zero, so null + 1 gives 1.
            if (value == null || value == Primitive.NULL) {
                return BigDecimal.ZERO;
            }
            if (value instanceof BigDecimal) {
                return (BigDecimal) value;
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                // NaN and infinities return null, which the arithmetic turns into ERROR_VALUE.
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    return null;
                }
                if (value instanceof Double || value instanceof Float) {
                    // Going through String.valueOf keeps the short decimal form, so 0.1 becomes
                    // exactly 0.1 and not its binary expansion.
                    return new BigDecimal(String.valueOf(value));
                }
                return new BigDecimal(value.toString());
            }
            // Other values parse from their trimmed text. " 12 " gives 12, blank text gives 0, and
            // "abc" gives null.
            String text = value.toString().trim();
            if (text.length() == 0) {
                return BigDecimal.ZERO;
            }
            try {
                return new BigDecimal(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * 整数结果用Integer或Long, 其它用Double
         */
        static Object narrow(BigDecimal value) {
            // A zero or whole value, such as 4.000, becomes an Integer when it fits and a Long
            // otherwise. One too large for a long, such as 1E+20, falls back to Double, and 2.50
            // becomes the Double 2.5.
            if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0) {
                try {
                    long l = value.longValueExact();
                    if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                        return (int) l;
                    }
                    return l;
                } catch (ArithmeticException e) {
                    return value.doubleValue();
                }
            }
            return value.doubleValue();
        }

        static Object narrow(double value) {
            // NaN and infinities are returned as Double unchanged, since BigDecimal cannot hold
            // them.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return value;
            }
            // For example, 1024.0 passes through String.valueOf and BigDecimal and returns as the
            // Integer 1024.
            return narrow(new BigDecimal(String.valueOf(value)));
        }
    }
}
