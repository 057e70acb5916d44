/*
 * Tests whether a whole text matches a regular expression and returns a Boolean.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * REGEXP - tests if the string matches a pattern.
 *
 */
public class REGEXP extends AbstractFunction{

	public Object run(Object[] args){
		
		if(args.length < 2)
			return Primitive.ERROR_NAME;
		
		Object s = args[0];
		Object p = args[1];
		
		int flag = 0;
		// An optional numeric third argument is passed to Pattern.compile as its flag bits; any
		// other value leaves no flags set.
		if(args.length > 2 ){
			Object x = args[2];
			if(x instanceof Number){
				flag = ((Number)x).intValue();
			}
		}
		
		Pattern pat = Pattern.compile(p.toString(), flag);
		Matcher matcher = pat.matcher(s.toString());
		
		// matches() requires the entire string to match, so "abc" tested against "b" gives false.
		return matcher.matches();

	}
	
	public Function.Type getType(){
		return Function.TEXT;
	}
	
}
