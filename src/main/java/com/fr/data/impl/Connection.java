package com.fr.data.impl;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * 数据连接: 描述如何建立到数据库(或其他数据源)的连接
 */
public interface Connection extends XMLable {

    /**
     * createConnection 返回此对象表示该数据连接不对应真实的数据库连接,
     * 调用者应改用数据连接自身提供的信息(如 summary). 关闭它不做任何事.
     */
    java.sql.Connection IGNORE = (java.sql.Connection) Proxy.newProxyInstance(
            Connection.class.getClassLoader(),
            new Class[]{java.sql.Connection.class},
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // This handles equals, hashCode and toString itself, so IGNORE behaves as a
                    // normal identity-based object in maps and logs.
                    String name = method.getName();
                    if ("equals".equals(name)) {
                        // Equal only to itself.
                        return proxy == args[0];
                    }
                    if ("hashCode".equals(name)) {
                        return System.identityHashCode(proxy);
                    }
                    if ("toString".equals(name)) {
                        return "IGNORE";
                    }
                    // isClosed reports true, so code that checks before closing leaves it alone.
                    if ("isClosed".equals(name)) {
                        return Boolean.TRUE;
                    }
                    // Other methods return false, 0 or 0L according to their primitive return
                    // type. Everything else gets null, which is also what void methods such as
                    // close need.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return Boolean.FALSE;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == long.class) {
                        return 0L;
                    }
                    return null;
                }
            });

    /**
     * 测试连接
     *
     * @throws Exception 连接失败
     */
    void testConnection() throws Exception;

    /**
     * 建立数据库连接
     *
     * @return 数据库连接, 或 IGNORE
     * @throws Exception 连接失败
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * @return 驱动类名
     */
    String getDriver();

    /**
     * @return 数据库中数据的原始编码
     */
    String getOriginalCharsetName();

    void setOriginalCharsetName(String charsetName);

    /**
     * @return 转换后的编码
     */
    String getNewCharsetName();

    void setNewCharsetName(String charsetName);

    /**
     * @return 是否有模式(schema)
     */
    boolean hasSchema();

    /**
     * 本连接属于 followers 中的某一类型时, 把连接名加入列表
     *
     * @param addTo          要加入的列表
     * @param connectionName 连接名
     * @param followers      连接类型
     */
    void addConnection(List<String> addTo, String connectionName, Class<? extends Connection>[] followers);

    /**
     * @param success 是否连接成功
     * @return 测试连接的提示信息
     */
    String connectMessage(boolean success);

    /**
     * @return 创建者
     */
    String getCreator();

    void setCreator(String creator);

    /**
     * @return 连接的特征信息
     */
    String feature();

    /**
     * @param filter 过滤条件
     * @return 连接的概要(如表名)
     */
    String[] summary(String... filter);

    /**
     * @return 连接的 JSON 描述
     * @throws JSONException 转换出错
     */
    JSONObject toJSONObject() throws JSONException;

    Object clone() throws CloneNotSupportedException;
}
