/*
 * Builds JavaScript function source from parameter names and a body, e.g. args {"a","b"} and
 * "return a+b;" give "function(a,b){\nreturn a+b;\n}". For mobile devices the text goes through
 * EmbedJsonUtils.quote; otherwise it is returned unquoted, so it is embedded as code rather than
 * as a string.
 */
package com.fr.json;

import com.fr.json.revise.EmbedJsonUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Device;

import java.util.Arrays;

/**
 * 类JSONFunction.java的实现描述：JSON函数
 * 注记:这是用字符串生成JavaScript代码的一个HACK类。
 */
public class JSONFunction implements JSONUnquote {
    private String[] args;
    private String statement;
    private Device device;

    /**
     * 构造函数
     *
     * @param args      参数
     * @param statement 语句
     * @param device    设备
     */
    public JSONFunction(String[] args, String statement, Device device) {
        this.args = args;
        this.statement = statement;
        this.device = device;
    }

    @Override
    public String toJSONString() {
        String str = "function(" + StableUtils.join(Arrays.asList(args), ",") + ")";
        str += "{\n" + statement + "\n}";
        return device.isMobile() ? EmbedJsonUtils.quote(str) : str;
    }

    @Override
    public String toString() {
        return this.toJSONString();
    }
}
