/*
 * Splits the string form of the first argument on the string form of the second and returns the
 * pieces as an FArray.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 1、实现 SPLIT(str, sep)函数，将字符串str以sep为分割符分割为长度为n的字符串数组
 * 
 * 2、SPLIT函数应该返回一个字符串数组：即一个一维区域
 */
public class SPLIT extends AbstractFunction {

	/**
	 * 将字符串按照指定的分隔符进行分隔
	 * 
	 * @param vals
	 *            用于对单元格的值分隔
	 */
	public Object run(Object[] vals) {
		if (vals.length < 2) {
			return Primitive.ERROR_NAME;
		} else {
			String clo = vals[0].toString();
			// String.split reads the separator as a regular expression, so "." or "|" do not match
			// literally, and trailing empty pieces are dropped.
			return new FArray(clo.split(vals[1].toString()));
		}
	}

	public Type getType() {
		return Function.TEXT;
	}

}
