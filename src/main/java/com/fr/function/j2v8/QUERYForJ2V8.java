/*
 * Evaluates a JavaScript expression with a filter value bound to $ in a fresh V8 runtime, then
 * converts the result to a Java value. getFinalObjectByV8 creates one runtime per call, releases
 * it in finally and returns Primitive.NULL if evaluation fails, logging only at debug level.
 * getFinalObject runs the script and maps the result's V8 type to a Java value.
 */
package com.fr.function.j2v8;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptExecutionException;
import com.eclipsesource.v8.V8Value;
import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Primitive;

public class QUERYForJ2V8 {
    
    public static Object getFinalObjectByV8(String filter, String f) {
        Object finalObject = Primitive.NULL;
        V8 runtime = V8.createV8Runtime();
        try {
            finalObject = getFinalObject(runtime, filter, f);
        } catch (V8ScriptExecutionException e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        } finally {
            // With true, J2V8 checks for V8 objects left unreleased, which is why getFinalObject
            // releases every handle it fetches.
            runtime.release(true);
        }
        return finalObject;
    }

    private static Object getFinalObject(V8 runtime, String filter, String f) {
        V8Object v8Object;
        try {
            // f may be a value or a function, and a function is called with no arguments; the
            // result is wrapped in {key: ...} so its type can be read, e.g. f "$ * 2" with filter
            // "3" gives key 6 as an Integer.
            v8Object = runtime.executeObjectScript(String.format("(function($){var key = %s; var result = typeof key == \'function\' ? key() : key; " +
                    "return {key : result};})(%s)", f, filter));
        } catch (V8ScriptExecutionException e) {
            // Filter text that is not valid script, such as abc, is retried as the string literal
            // "abc"; a second failure propagates to the caller.
            String str = "\"" + filter + "\"";
            v8Object = runtime.executeObjectScript(String.format("(function($){var key = %s; var result = typeof key == \'function\' ? key() : key; " +
                    "return {key : result};})(%s)", f, str));
        }
        // Types not matched below, such as undefined or null, leave the result as Primitive.NULL;
        // objects become their toString text.
        Object resultObject = Primitive.NULL;
        int type = v8Object.getType("key");
        if (type == V8Value.INTEGER) {
            resultObject = v8Object.getInteger("key");
        } else if (type == V8Value.DOUBLE) {
            resultObject = v8Object.getDouble("key");
        } else if (type == V8Value.BOOLEAN) {
            resultObject = v8Object.getBoolean("key");
        } else if (type == V8Value.STRING) {
            resultObject = v8Object.getString("key");
        } else if (type == V8Value.V8_OBJECT) {
            V8Object object = v8Object.getObject("key");
            resultObject = object.toString();
            object.release();
        } else if (type == V8Value.V8_ARRAY) {
            V8Array array = v8Object.getArray("key");
            FArray tempArray = new FArray();
            int arrayLength = array.length();
            // Arrays are flattened one level: nested objects and arrays become their toString text
            // and elements of other types are skipped, so the FArray can be shorter than the
            // script array.
            for (int i = 0; i < arrayLength; i++) {
                int arrayType = array.getType(i);
                if (arrayType == V8Value.INTEGER) {
                    tempArray.add(array.getInteger(i));
                } else if (arrayType == V8Value.DOUBLE) {
                    tempArray.add(array.getDouble(i));
                } else if (arrayType == V8Value.BOOLEAN) {
                    tempArray.add(array.getBoolean(i));
                } else if (arrayType == V8Value.STRING) {
                    tempArray.add(array.getString(i));
                } else if (arrayType == V8Value.V8_OBJECT) {
                    V8Object object = array.getObject(i);
                    tempArray.add(object.toString());
                    object.release();
                } else if (arrayType == V8Value.V8_ARRAY) {
                    V8Array tempChildArray = array.getArray(i);
                    tempArray.add(tempChildArray.toString());
                    tempChildArray.release();
                }
            }
            array.release();
            resultObject = tempArray;
        }
        v8Object.release();
        return resultObject;
    }
}
