/*
 * Runs a JavaScript snippet in a fresh V8 runtime and converts the result into Java values. The
 * snippet is wrapped in an immediately invoked function that first defines the helpers array, int
 * and number, so the snippet needs its own return statement to yield anything. Arrays become an
 * FArray of their elements and other objects an FArray of their values. Other releasable handles
 * are released and give null, and plain values pass through.
 */
package com.fr.base.j2v8;

import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.fr.general.FArray;

/**
 * 基于J2V8引擎执行JS脚本
 */
public class ScriptFormulaForJ2V8 {

    /**
     * For example, "return array('1,2');" yields a V8Array of "1" and "2", which comes back as a
     * two-element FArray. A script without a return evaluates to undefined.
     */
    public static Object evalByV8(String script) {
        Object executeObject = null;
        // Create a Runtime
        V8 runtime = V8.createV8Runtime();
        // The script is passed as a format argument and not as the format string, so a % inside it
        // does not disturb String.format.
        try {
            // 添加通用方法，数组、int、number
            String appendScript = String.format(
                    "(function() {\n" +
                            "    var array = function(str) {return str ? str.split(\",\") : [];},int = function(str) {return parseInt(str);},number = function(str) {return parseFloat(str);};\n" +
                            "    %s\n" +
                            "})();",script);

            // execute the scrip
            Object result = runtime.executeScript(appendScript);

            if (result instanceof V8Array) {
                V8Array cv8Array = (V8Array) result;
                // V8 handles are released right after conversion, because the runtime release in
                // finally is called with true.
                executeObject = new FArray<Object>(V8ObjectUtils.toList(cv8Array));
                cv8Array.release();
            } else if (result instanceof V8Object) {
                V8Object v8Object = (V8Object) result;
                // Only the values are kept; the object's property names are dropped.
                executeObject = new FArray<Object>(V8ObjectUtils.toMap(v8Object).values());
                v8Object.release();
            } else if (result instanceof Releasable) {
                ((Releasable) result).release();
            } else {
                // Results that are not V8 handles, such as numbers, strings and booleans, are
                // returned as V8 produced them.
                executeObject = result;
            }
        } finally {
            // The runtime is created outside the try block, so this release runs only once
            // creation has succeeded, whether the script succeeds or throws.
            runtime.release(true);
        }

        return executeObject;
    }
}
