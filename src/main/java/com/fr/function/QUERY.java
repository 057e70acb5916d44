/*
 * Evaluates a JavaScript selector against JSON text and returns the selected value. run builds the
 * JSON string, wrapping an FArray in brackets. It uses the V8 path when J2V8Utils.SUPPORT_J2V8 is
 * set and the Nashorn path otherwise. On the Nashorn path both strings are spliced into
 * SCRIPT_TXT, with the JSON bound to $. Scalar results come back as they are, script arrays become
 * an FArray, and other objects become strings.
 */
package com.fr.function;

import com.fr.base.j2v8.J2V8Utils;
import com.fr.function.j2v8.QUERYForJ2V8;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.invoke.Reflect;
import com.fr.invoke.ReflectException;
import com.fr.script.AbstractFunction;
import com.fr.script.ScriptFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * 1. 如果{@link J2V8Utils#SUPPORT_J2V8}为<code>true</code>，则通过 {@link QUERYForJ2V8}计算.<br>
 * 
 * 2. 如果{@link J2V8Utils#SUPPORT_J2V8}为<code>false</code>，则通过 {@link #getFinalObjectByNashorn}计算.<br>
 * 
 */
public class QUERY extends AbstractFunction {

	/**
	 * The first %s is the selector and the second the JSON passed in as $. A selector that
	 * evaluates to a function is called with no arguments. The result is wrapped under "key", so
	 * selector $.a with JSON {"a":1} gives {key: 1}.
	 */
	public static final String SCRIPT_TXT = "(function($){var key = %s; var result = typeof key == 'function' ? key() : key; return {key : result};})(%s)";

	@Override
	public Object run(Object[] args) {
		// Too few arguments give Primitive.NULL rather than the name error marker that most
		// functions here return.
		if (ArrayUtils.getLength(args) < 2) {
			// NEED Primitive.NULL
			return Primitive.NULL;
		}

		Object json = args[0];
		String jsonStr;
		// The FArray's text form is wrapped in brackets so the script reads it as an array
		// literal.
		if (json instanceof FArray) {
			// NEED: [arr1, arr2, object ]
			jsonStr = "[" + json.toString() + "]";
		} else {
			jsonStr = GeneralUtils.objectToString(json);
		}
		// Blank JSON text gives Primitive.NULL without starting any script engine.
		if (StringUtils.isBlank(jsonStr)) {
			return Primitive.NULL;
		}
		Object obj = Primitive.NULL;
		String selector = GeneralUtils.objectToString(args[1]);
		if (J2V8Utils.SUPPORT_J2V8) {
			obj = QUERYForJ2V8.getFinalObjectByV8(jsonStr, selector);
		} else {
			// nashorn
			try {
				obj = getFinalObjectByNashorn(jsonStr, selector);
			} catch (ScriptException e) {
				// A ScriptException is logged and leaves obj as Primitive.NULL, while an
				// AssertionError yields the value error marker.
				log(e.getMessage(), e);
			} catch (AssertionError ae) {
				log(ae.getMessage());
				obj = Primitive.ERROR_VALUE;
			}
		}

		return obj;
	}

	private Object getFinalObjectByNashorn(String jsScript, String selector) throws ScriptException {
		ScriptEngine engine = ScriptFactory.newScriptEngine();
		 Map result;
		try{
			// If the JSON text does not evaluate, it is retried as a double-quoted string literal,
			// so the selector runs against a plain string.
			result = (Map) engine.eval(String.format(SCRIPT_TXT,selector, jsScript));
		} catch(ScriptException e){
			// 作为字符串重新计算
			String globalScript = "\""+jsScript+"\"";
			result = (Map) engine.eval(String.format(SCRIPT_TXT,selector, globalScript));
		}
		Object find = result.get("key");
		// Integer, Double, Boolean and String results are returned directly; a Map is an array or
		// an object, and any other value is returned as is.
		if (find instanceof Integer) {
			return find;
		} else if (find instanceof Double) {
			return find;
		} else if (find instanceof Boolean) {
			return find;
		} else if (find instanceof String) {
			return find;
		} else if (find instanceof Map) {
			if (!isArray(find)) {
				return GeneralUtils.objectToString(find);
			}
			// Copying into a TreeMap orders the entries by key before their values are collected.
			// Values of types not listed below are left out of the array.
			TreeMap treeMap = new TreeMap((Map) find);
			FArray array = new FArray();
			Collection values = treeMap.values();
			for (Object object : values) {
				// 简单类型直接返回
				if (object instanceof Integer) {
					array.add(object);
				} else if (object instanceof Double) {
					array.add(object);
				} else if (object instanceof Boolean) {
					array.add(object);
				} else if (object instanceof String) {
					array.add(object);
				} else if (object instanceof Map) { // 复杂对象处理为string
					array.add(GeneralUtils.objectToString(object));
				}

			}
			return array;
		} else {
			return find;
		}
	}
	
	
	 /**
	  * Asks the script object through reflection whether it is an array; a ReflectException from
	  * that call counts as not an array.
	  */
	 private static boolean isArray(Object map){
	        try {
	            return (Boolean) Reflect.on(map).call("isArray").get();
	        } catch (ReflectException ex) {
	            return false;
	        }
	    }

}
