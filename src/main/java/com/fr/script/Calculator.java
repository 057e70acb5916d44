/*
 * Parses and evaluates formulas against a stack of name spaces. Text is trimmed, stripped of one
 * leading '=', and parsed once into an expression kept in a shared least-recently-used cache.
 * Evaluation hands this calculator to the node, which calls back into resolveVariable and
 * resolveMethod. Those methods search the pushed name spaces from the newest down, then the
 * variables stored with set, then the default name space. Thread-local saved variables and the
 * saved session name space share values within one thread, and processParameters fills in
 * parameter values on copies.
 */
package com.fr.script;

import com.fr.base.BaseFormula;
import com.fr.base.DefaultNameSpace;
import com.fr.general.FArray;
import com.fr.general.web.ParameterConstants;
import com.fr.log.FineLoggerFactory;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公式计算器.
 * 解析并计算公式; 变量和函数按名字空间栈查找: 后压入的名字空间先查,
 * 然后是用set保存的变量, 最后是默认名字空间(函数与内置变量).
 * 一个计算器只在一个线程里使用.
 */
public class Calculator implements CalculatorProvider {

    /**
     * 解析结果缓存的容量, 语法树不可变, 可以在线程间共享
     */
    private static final int PARSE_CACHE_SIZE = 2000;

    /**
     * The access-ordered LinkedHashMap (third argument true) with removeEldestEntry gives
     * least-recently-used eviction. When a put makes the size 2001, the entry read or written
     * longest ago is dropped. The map is wrapped in synchronizedMap because it is static and
     * because get also reorders entries.
     */
    private static final Map<String, Expression> PARSE_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<String, Expression>(256, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Expression> eldest) {
                    return size() > PARSE_CACHE_SIZE;
                }
            });

    /**
     * Each thread sees only its own map and namespace, and a value stays until that same thread
     * removes or replaces it.
     */
    private static final ThreadLocal<Map> SAVED_VARIABLES = new ThreadLocal<Map>();
    private static final ThreadLocal<NameSpace> SAVED_SESSION_NAMESPACE = new ThreadLocal<NameSpace>();

    private final List<NameSpace> nameSpaceList = new ArrayList<NameSpace>();
    /**
     * Concurrent maps reject null keys and values, which is why set and setAttribute drop the
     * entry on a null value and ignore a null key.
     */
    private final Map<String, Object> variables = new ConcurrentHashMap<String, Object>();
    private final Map<Object, Object> attributes = new ConcurrentHashMap<Object, Object>();
    private final Locator locator = new Locator();

    private Calculator() {
    }

    /**
     * 创建计算器
     *
     * @return 新的计算器
     */
    public static Calculator createCalculator() {
        return new Calculator();
    }

    // ------------------------------------------------------------ 线程保存的变量

    /**
     * 当前线程保存的变量, 没有时新建一个空表, 供线程内的其它组件放入变量
     *
     * @return 变量表
     */
    public static Map getSavedVariables() {
        // The map is created on the first call, and later calls on the same thread return that
        // same instance.
        Map map = SAVED_VARIABLES.get();
        if (map == null) {
            map = new ConcurrentHashMap();
            SAVED_VARIABLES.set(map);
        }
        return map;
    }

    /**
     * 当前线程保存的会话名字空间
     *
     * @return 名字空间, 没有时为null
     */
    public static NameSpace getSavedSessionNameSpace() {
        return SAVED_SESSION_NAMESPACE.get();
    }

    /**
     * 把会话名字空间保存到当前线程, 供在其它线程中执行的查询等使用
     *
     * @param nameSpace 名字空间, null时清除
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        if (nameSpace == null) {
            SAVED_SESSION_NAMESPACE.remove();
        } else {
            SAVED_SESSION_NAMESPACE.set(nameSpace);
        }
    }

    // ------------------------------------------------------------ 解析

    /**
     * 解析公式文本, 开头的等号会去掉
     *
     * @param statement 公式
     * @return 表达式
     * @throws ANTLRException 语法错误
     */
    private static Expression parseStatement(String statement) throws ANTLRException {
        // A null statement is handled as empty text. Only one leading '=' is removed, so " ==1"
        // trims to "==1" and is parsed as "=1".
        String text = statement == null ? "" : statement.trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        // The cleaned text is the cache key, so "=A1" and " A1 " reuse one parsed expression. Get
        // and put are separate calls, so two threads may both parse the same text, and the later
        // put replaces the earlier entry.
        Expression expression = PARSE_CACHE.get(text);
        if (expression == null) {
            expression = new FormulaParser(text).parse();
            PARSE_CACHE.put(text, expression);
        }
        return expression;
    }

    @Override
    public Expression parse(Object statement) throws ANTLRException {
        if (statement instanceof Node) {
            // 字符串参数里写的是公式文本, 其它节点本身就是表达式
            if (FormulaParser.isStringLiteral((Node) statement)) {
                return parseStatement(FormulaParser.literalText((Node) statement));
            }
            if (statement instanceof Expression) {
                return (Expression) statement;
            }
            // A Node that is neither a string literal nor an Expression is parsed again from its
            // toString text.
            return parseStatement(statement.toString());
        }
        return parseStatement(statement == null ? null : statement.toString());
    }

    /**
     * 公式中用到的参数名(去掉$), 不含单元格, 不重复
     *
     * @param statement 公式
     * @return 参数名
     * @throws ANTLRException 语法错误
     */
    public static String[] relatedParameters(String statement) throws ANTLRException {
        // The LinkedHashSet keeps first-seen order and drops duplicates after '$' is stripped, so
        // "$a" and "a" yield a single "a".
        Set<String> names = new LinkedHashSet<String>();
        String[] parameters = parseStatement(statement).parserParameterNoColumnRow();
        for (String name : parameters) {
            names.add(name.startsWith("$") ? name.substring(1) : name);
        }
        return names.toArray(new String[names.size()]);
    }

    // ------------------------------------------------------------ 计算

    @Override
    public Object eval(String statement) throws UtilEvalError {
        Expression expression;
        try {
            expression = parseStatement(statement);
        } catch (ANTLRException e) {
            // Syntax errors are rethrown as UtilEvalError, so eval callers handle a single error
            // type.
            throw new UtilEvalError(e);
        }
        return eval(expression);
    }

    @Override
    public Object eval(Node node) throws UtilEvalError {
        if (node == null) {
            return null;
        }
        return node.eval(this);
    }

    /**
     * 由公式自己按本计算器计算(脚本公式等有自己的计算方式)
     */
    @Override
    public Object eval(FormulaProvider formula) throws UtilEvalError {
        // Delegates to the formula, which may call back into this calculator through eval(String)
        // or eval(Node).
        return formula == null ? null : formula.evalValue(this);
    }

    @Override
    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return toValue(eval(formula));
    }

    @Override
    public Object evalValue(String statement) throws UtilEvalError {
        return toValue(eval(statement));
    }

    @Override
    public Object evalValue(Node node) throws UtilEvalError {
        return toValue(eval(node));
    }

    /**
     * 公式对象取其结果
     */
    private static Object toValue(Object result) {
        // Unwraps nested formula results at most 16 times. A longer chain, or one that refers back
        // to itself, ends with a formula object returned instead of looping forever.
        int depth = 0;
        while (result instanceof BaseFormula && depth++ < 16) {
            result = ((BaseFormula) result).getResult();
        }
        return result;
    }

    /**
     * 以cr为当前位置, 把公式移动到该位置后的文本返回
     */
    @Override
    public String exStatement(ColumnRow cr, String statement) {
        try {
            Expression expression = parseStatement(statement);
            ColumnRow original = locator.getOriginal();
            // Without cr or a recorded original position there is nothing to move from or to, so
            // the expression renders its text as it stands.
            if (cr == null || original == null) {
                return expression.exString(this);
            }
            // Passes the original position and cr so the expression can produce its text moved
            // from one to the other.
            return expression.getExpression(original.getColumn(), original.getRow(), cr.getColumn(), cr.getRow(), false);
        } catch (ANTLRException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // After logging a syntax error, the input text is returned unchanged, so callers
            // always get a string.
            return statement;
        }
    }

    /**
     * 计算当前用户的权限(角色), 取自变量fr_authority
     *
     * @return 角色名或权限对象
     */
    public Object evalAuth() {
        Object auth = resolveVariable(ParameterConstants.FINE_OLD_ROLE);
        // A one-element FArray is unwrapped, so a user with one role gets that role itself. Empty
        // or longer arrays and other values come back as resolved.
        if (auth instanceof FArray && ((FArray) auth).length() == 1) {
            return ((FArray) auth).elementAt(0);
        }
        return auth;
    }

    // ------------------------------------------------------------ 名字空间

    @Override
    public void pushNameSpace(NameSpace nameSpace) {
        // Null is ignored, so the lookup loops never dereference a null name space.
        if (nameSpace != null) {
            nameSpaceList.add(nameSpace);
        }
    }

    @Override
    public boolean removeNameSpace(NameSpace nameSpace) {
        // 从后往前移除最近压入的那个
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            // Compares by identity, not equals, so an equal but distinct name space is not
            // removed.
            if (nameSpaceList.get(i) == nameSpace) {
                nameSpaceList.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object resolveVariable(Object var) {
        if (var == null) {
            return null;
        }
        // Searching from the end lets the most recently pushed name space win. A null result from
        // one name space passes the lookup to the next.
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object value = nameSpaceList.get(i).getVariable(var, this);
            if (value != null) {
                return value;
            }
        }
        // This step is skipped when nothing was set. A miss retries with the '$' prefix toggled,
        // so "$x" finds a variable set as "x", and "x" finds "$x".
        if (var instanceof String && !variables.isEmpty()) {
            Object value = variables.get(var);
            if (value == null) {
                String name = (String) var;
                value = name.startsWith("$") ? variables.get(name.substring(1)) : variables.get("$" + name);
            }
            if (value != null) {
                return value;
            }
        }
        // The default name space is the final fallback for function and built-in variable names.
        return DefaultNameSpace.getInstance().getVariable(var, this);
    }

    @Override
    public Function resolveMethod(Object name) {
        // Functions follow the same newest-first order, but set variables are never consulted.
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Function function = nameSpaceList.get(i).getMethod(name, this);
            if (function != null) {
                return function;
            }
        }
        return DefaultNameSpace.getInstance().getMethod(name, this);
    }

    // ------------------------------------------------------------ 变量与属性

    /**
     * 保存变量, 公式中可用该名字(带或不带$)引用
     *
     * @param name  变量名
     * @param value 值, null时移除
     */
    public void set(String name, Object value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
    }

    /**
     * 移除用set保存的变量
     *
     * @param name 变量名
     */
    public void remove(String name) {
        if (name != null) {
            variables.remove(name);
        }
    }

    @Override
    public Object getAttribute(Object key) {
        // The null guard is needed because ConcurrentHashMap.get throws on a null key.
        return key == null ? null : attributes.get(key);
    }

    @Override
    public void setAttribute(Object key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    /**
     * 当前计算位置
     *
     * @return 位置
     */
    public Locator getLocator() {
        return locator;
    }

    // ------------------------------------------------------------ 参数

    /**
     * 计算参数的值: 先按参数名在计算器中找值, 找不到时按参数当前的值(变量名)找,
     * 再找不到而默认值是公式时计算该公式. 参数先复制, 原参数不变.
     *
     * @param calculator 计算器
     * @param parameters 参数
     * @return 与参数一一对应的计算后的参数
     */
    public static ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] parameters) {
        // A null array yields an empty array, so callers can always iterate the result.
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] values = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Null entries, and every entry when calculator is null, are returned as the original
            // objects, not clones.
            values[i] = parameters[i];
            if (values[i] == null || calculator == null) {
                continue;
            }
            Object value = calculator.resolveVariable(values[i].getName());
            // Primitive.NULL is treated like a missing value, so the fallbacks below still run.
            if (value == null || value == Primitive.NULL) {
                Object current = values[i].getValue();
                if (current instanceof FormulaProvider) {
                    try {
                        // On an evaluation error, value stays null and the parameter keeps its
                        // current value.
                        value = calculator.evalValue(((FormulaProvider) current).getContent());
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                } else if (current instanceof String) {
                    // A string current value is looked up as a variable name. For a parameter "a"
                    // whose value is "b", a resolvable "b" supplies a's value.
                    value = calculator.resolveVariable(current);
                }
            }
            try {
                // Cloning leaves the caller's parameter untouched. If cloning fails, setValue
                // below modifies the original object itself.
                values[i] = (ParameterProvider) values[i].clone();
            } catch (CloneNotSupportedException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // A null value leaves the clone's current value in place.
            if (value != null) {
                values[i].setValue(value);
            }
        }
        return values;
    }

    /**
     * 计算位置: original为公式所在的原始单元格, current为正在计算的单元格
     */
    public static final class Locator {
        private ColumnRow original;
        private ColumnRow current;

        public ColumnRow getOriginal() {
            return original;
        }

        public ColumnRow getCurrent() {
            // Before any second update, current falls back to the original position.
            return current == null ? original : current;
        }

        /**
         * 更新当前位置, 第一次更新同时作为原始位置
         *
         * @param cr 当前位置
         */
        public void update(ColumnRow cr) {
            // The first update fixes the original position for good. After update(A1) then
            // update(A3), original is A1 and current is A3.
            if (original == null) {
                original = cr;
            }
            current = cr;
        }
    }
}
